/*
 * Sets up a screen of custom views from one layout and wires each of them in onCreate: a text view
 * that toggles on tap, a height-limited drawer, a three-page pager, a range slider, a list with a
 * footer and a removable sticker. The activity is passed as the listener to both the slider and
 * the sticker. As a result, most of its interface methods are empty, and only the range label
 * update and the sticker deletion do any work. The list rows come from the nested row adapter
 * wrapped in an extra-view adapter, and the sticker's content comes from the nested sticker
 * subclass.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallevio.baselib.R;

/**
 * The launcher's "Views" screen: the views that layouts declare and nothing in the program shows yet, with
 * the wiring each needs. A top drawer (capped at 70% of the screen) over text views, a pager, a range
 * slider, a list with a footer and a sticker.
 */
public class ViewsActivity extends AppCompatActivity implements RangeSliderListener, DrawerStateMarker {
    /**
     * The pager's page count, which is also the total printed on each page; for example, position
     * 1 reads as page 2 of 3.
     */
    static final int PAGES = 3;
    /**
     * The item count that the row adapter reports to the list.
     */
    static final int ROWS = 5;
    /**
     * Handed to the slider through getThumbDuration.
     */
    static final int THUMB_DURATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.views_activity);
        final TypefacedTextView typefaced = findViewById(R.id.views_typefaced);
        // Each tap calls the view's own toggle.
        typefaced.setOnClickListener(v -> typefaced.toggle());
        ((MaxHeightFrameLayout) findViewById(R.id.views_drawer)).setLimitHeight(true);
        ((ViewPager) findViewById(R.id.views_pager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new text view is built for each page and added to the container here, and the
                // view itself is returned as the page's key object.
                TextView page = new TextView(container.getContext());
                page.setPadding(16, 16, 16, 16);
                page.setText(getString(R.string.views_page, position + 1, PAGES));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key object is the page view, so removing it undoes the addView from
                // instantiateItem.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity is enough, because instantiateItem returns the page view itself as its
                // key.
                return view == object;
            }
        });
        MaterialRangeSlider slider = findViewById(R.id.views_slider);
        slider.setOnSeekBarChangeListener(this);
        // The listener is attached before the initial selection is set, so any callback this
        // selection triggers reaches onRangeChanged.
        slider.setSelection(30, false);

        RecyclerView list = findViewById(R.id.views_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The row adapter is wrapped so that the footer set on the wrapper is shown along with the
        // rows; the list gets the wrapper, not the row adapter.
        ExtraViewAdapter<RowAdapter> adapter = new ExtraViewAdapter<>(new RowAdapter());
        TextView footer = new TextView(this);
        footer.setText(R.string.views_footer);
        adapter.setExtraView(footer);
        list.setAdapter(adapter);

        // The sticker is built in code and reports its touch and delete actions to this activity.
        LabelSticker sticker = new LabelSticker(this);
        sticker.setStickerActionListener(this);
        ((FrameLayout) findViewById(R.id.views_sticker_area)).addView(sticker);
    }

    @Override
    public int getThumbDuration() {
        return THUMB_DURATION;
    }

    @Override
    public void onRangeInitialized(int leftPos, int rightPos) {
    }

    @Override
    public float getPlayProgress() {
        // Always reports a play progress of 0 to the slider.
        return 0;
    }

    /** Called on every draw of the slider, so the label is set only when the range changed. */
    @Override
    public void onRangeChanged(int lowPercent, int highPercent, int leftPos, int rightPos) {
        TextView range = findViewById(R.id.views_range);
        String text = getString(R.string.views_range, lowPercent, highPercent);
        // The label text is compared by characters, so if the slider reports 30 and 70 twice, the
        // label is left untouched the second time.
        if (!text.contentEquals(range.getText())) {
            range.setText(text);
        }
    }

    @Override
    public void onStartTrackingTouch() {
    }

    @Override
    public void onSliding(boolean lowThumb) {
    }

    @Override
    public void onStopTrackingTouch() {
    }

    @Override
    public void onTouchDown(StickerView view) {
    }

    @Override
    public void onTouchMove(StickerView view) {
    }

    @Override
    public void onTouchUp(StickerView view) {
    }

    /**
     * Detaches the deleted sticker from its parent, which is the sticker area frame it was added
     * to in onCreate.
     */
    @Override
    public void onDelete(StickerView view) {
        ((ViewGroup) view.getParent()).removeView(view);
    }

    /** Rows "Row 1" to "Row 5". */
    static final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around a
            // plain text view.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView row = (TextView) holder.itemView;
            // Positions start at 0, so position 0 is bound as row 1.
            row.setText(row.getContext().getString(R.string.views_row, position + 1));
        }

        @Override
        public int getItemCount() {
            return ROWS;
        }
    }

    /** A sticker whose main view is a word on a coloured square. */
    static final class LabelSticker extends StickerView {
        LabelSticker(Context context) {
            // Passes no attribute set, since this sticker is only built in code.
            super(context, null);
        }

        @Override
        protected View getMainView() {
            // Builds a new label on each call, centred on the colour resource background that
            // makes the square.
            TextView label = new TextView(getContext());
            label.setText(R.string.views_sticker);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundResource(R.color.bg_circle_app);
            return label;
        }
    }
}
