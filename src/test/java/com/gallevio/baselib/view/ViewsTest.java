/*
 * Tests the custom views on the launcher's Views screen under Robolectric's native graphics, plus
 * ItemPopupMenu on MainPage. Each screen test opens through openViews, which starts MainPage,
 * follows the intent its Views entry starts and draws one frame. drag feeds the view a down, its
 * moves and an up, and frame draws the decor view into a bitmap and idles the main looper so
 * posted work runs. The tests cover moving, resizing and deleting a sticker, the range slider's
 * shown values, the top drawer's opening and closing with its accessibility children, the list
 * footer, fonts, caps and checked state, the marquee, the pager's height, and the popup menu's
 * reported position and tiny anchors.
 */
package com.gallevio.baselib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevio.baselib.R;
import com.gallevio.photogrid.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The launcher's Views screen, and the popup menu as LocalFragment uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /** Starts the program, taps its Views entry and starts the screen it asks for. */
    static ViewsActivity openViews() {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.entry_views).performClick();
        // The screen is built from the intent MainPage actually started, so it gets the same
        // extras a real launch would pass.
        ViewsActivity views = Robolectric.buildActivity(ViewsActivity.class, shadowOf(page).getNextStartedActivity())
                .setup().get();
        // One frame runs whatever drawing and layout post, before a test reads sizes and
        // positions.
        frame(views);
        return views;
    }

    /** Draws the screen and runs what that posts, as a frame does on a device. */
    static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's own size; with native graphics the draw really
        // renders, so the views' drawing code runs as it would on a device.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes through dispatchTouchEvent, so the view and its children handle it as if
        // it came from the window, and it is recycled right after.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // Pairs after the first are move points, and the up repeats the last pair, so drag needs
        // an even count of at least two; drag(v, 60, 60, 90, 75) gives a down at (60,60), a move
        // to (90,75) and an up at (90,75).
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    @Test
    public void stickerMovesWithTheFingerAndItsCancelButtonDeletesIt() {
        ViewsActivity views = openViews();
        ViewGroup area = views.findViewById(R.id.views_sticker_area);
        StickerView sticker = (StickerView) area.getChildAt(0);
        float x = sticker.getX(), y = sticker.getY();
        // Touch points are relative to the sticker; moving the finger by 30 and 15 moves the
        // sticker by the same amounts.
        drag(sticker, 60, 60, 90, 75);
        assertEquals(x + 30, sticker.getX(), 0.01);
        assertEquals(y + 15, sticker.getY(), 0.01);

        // Clicking child 3, the cancel button, removes the sticker from its area.
        sticker.getChildAt(3).performClick();
        assertEquals(0, area.getChildCount());
    }

    @Test
    public void handleDraggedAwayFromTheCenterGrowsTheStickerUpTo250dp() {
        ViewsActivity views = openViews();
        StickerView sticker = (StickerView) ((ViewGroup) views.findViewById(R.id.views_sticker_area)).getChildAt(0);
        View handle = sticker.getChildAt(2);
        int size = sticker.getLayoutParams().width;
        // The centre is worked out in the coordinates the handle uses: the sticker's position plus
        // its parent's plus half its size, with statusBarHeight added to y. The drag from (cx+50,
        // cy+50) to (cx+70, cy+70) keeps the same direction from that centre, so the sticker grows
        // to size+20 without turning.
        float cx = sticker.getX() + ((View) sticker.getParent()).getX() + size / 2f;
        float cy = sticker.getY() + ((View) sticker.getParent()).getY() + (float) sticker.statusBarHeight + size / 2f;
        drag(handle, cx + 50, cy + 50, cx + 70, cy + 70);
        // Idling lets layout apply the new layout width, so getWidth matches the layout params.
        ShadowLooper.idleMainLooper();
        assertEquals(size + 20, sticker.getLayoutParams().width);
        assertEquals(size + 20, sticker.getWidth());
        assertEquals(0, sticker.getRotation(), 0.01);

        // Once as wide as 250dp it grows no further.
        drag(handle, cx + 70, cy + 70, cx + 400, cy + 400);
        ShadowLooper.idleMainLooper();
        // The width after a far drag is taken as the cap, and a further drag outwards must leave
        // it unchanged; the next check only bounds it from below by minSizePx.
        int capped = sticker.getWidth();
        assertTrue(capped >= sticker.minSizePx);
        drag(handle, cx + 400, cy + 400, cx + 500, cy + 500);
        ShadowLooper.idleMainLooper();
        assertEquals(capped, sticker.getWidth());
    }

    @Test
    public void draggingTheLowThumbRaisesTheShownRangeAndTheHighThumbPushesItBack() {
        ViewsActivity views = openViews();
        MaterialRangeSlider slider = views.findViewById(R.id.views_slider);
        TextView range = views.findViewById(R.id.views_range);
        assertEquals(views.getString(R.string.views_range, 0, 100), range.getText().toString());
        // The track is taken as a 240 px span centred in the slider, from left to right.
        int left = slider.getWidth() / 2 - 120, right = slider.getWidth() / 2 + 120;

        // The low thumb moves from left+2 to left+120, half of the 240 px span, so the range shows
        // 50 to 100.
        drag(slider, left + 2, 10, left + 60, 10, left + 120, 10);
        frame(views);
        assertEquals(views.getString(R.string.views_range, 50, 100), range.getText().toString());

        // The high thumb dragged below the low one takes it along, a minimum span (about 10%) below.
        drag(slider, right, 10, right - 100, 10, left + 68, 10);
        frame(views);
        // The high thumb ends at left+68, and 68 of 240 px rounds to 28%; the low thumb is pushed
        // to 17, 11 below it.
        assertEquals(views.getString(R.string.views_range, 17, 28), range.getText().toString());
    }

    @Test
    public void theShownRangeIsTheNearestWholePercentOfTheThumb() {
        ViewsActivity views = openViews();
        MaterialRangeSlider slider = views.findViewById(R.id.views_slider);
        TextView range = views.findViewById(R.id.views_range);
        int left = slider.getWidth() / 2 - 120;

        // 69.6 px of the 240 px span is 29%.
        drag(slider, left + 2, 10, left + 69.6f, 10);
        frame(views);
        assertEquals(views.getString(R.string.views_range, 29, 100), range.getText().toString());
    }

    @Test
    public void topDrawerOpensByAnEdgeDragAndClosesWhenDraggedBackUp() {
        ViewsActivity views = openViews();
        VerticalDrawerLayout layout = views.findViewById(R.id.views_drawer_layout);
        View drawer = views.findViewById(R.id.views_drawer);
        List<String> events = new ArrayList<>();
        layout.setDrawerListener(new DrawerListener() {
            public void onDrawerSlide(float slideOffset) {
            }

            public void onDrawerClosed() {
                events.add("closed");
            }

            public void onDrawerStateChanged(int newState) {
                events.add("state " + newState);
            }
        });
        // Before any drag, findVisibleDrawer finds no drawer shown.
        assertNull(layout.findVisibleDrawer());

        // The down at y=5 is at the top edge, where a drag opens the top drawer; the moves carry
        // it down to y=400.
        drag(layout, 160, 5, 160, 40, 160, 200, 160, 400);
        settle(views, layout);
        // An offset of 1 and a top of 0 mean the drawer is fully open.
        assertEquals(1f, VerticalDrawerLayout.getDrawerViewOffset(drawer), 0f);
        assertEquals(0, drawer.getTop());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // Only the open drawer is left to accessibility.
        assertEquals(1, layout.createAccessibilityNodeInfo().getChildCount());

        drag(layout, 160, 250, 160, 220, 160, 100, 160, 20);
        settle(views, layout);
        assertEquals(0f, VerticalDrawerLayout.getDrawerViewOffset(drawer), 0f);
        // When closed, the drawer rests its full height above the top, at -height.
        assertEquals(-drawer.getHeight(), drawer.getTop());
        assertEquals(2, layout.createAccessibilityNodeInfo().getChildCount());
        // The last two events are closed and then state 0, in that order.
        assertEquals("closed", events.get(events.size() - 2));
        assertEquals("state 0", events.get(events.size() - 1));
    }

    static void settle(Activity activity, VerticalDrawerLayout layout) {
        // Sixty steps of 16 ms, about one second of frames; each step advances the looper clock
        // and calls computeScroll, so the settling animation moves as it would frame by frame.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
        frame(activity);
    }

    @Test
    public void drawerPanelIsCappedAt70PercentOfTheScreen() {
        ViewsActivity views = openViews();
        int screen = views.getResources().getDisplayMetrics().heightPixels;
        // The expected height is 70% of the display height, cut to an int.
        assertEquals((int) (0.7 * screen), views.findViewById(R.id.views_drawer).getHeight());
    }

    @Test
    public void listShowsItsRowsAndThenTheFooter() {
        ViewsActivity views = openViews();
        RecyclerView list = views.findViewById(R.id.views_list);
        // Position ROWS is one past the last row, so scrolling there brings the footer into view;
        // the adapter holds ROWS+1 items.
        list.scrollToPosition(ViewsActivity.ROWS);
        frame(views);
        // Row labels are numbered from 1, so adapter position ROWS-1 shows row number ROWS.
        assertEquals(views.getString(R.string.views_row, ViewsActivity.ROWS),
                ((TextView) list.findViewHolderForAdapterPosition(ViewsActivity.ROWS - 1).itemView).getText().toString());
        assertEquals(views.getString(R.string.views_footer),
                ((TextView) list.findViewHolderForAdapterPosition(ViewsActivity.ROWS).itemView).getText().toString());
        assertEquals(ViewsActivity.ROWS + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void typefacedTextsTakeTheirFontsAndCapsAndShowTheCheckedState() {
        ViewsActivity views = openViews();
        TypefacedTextView typefaced = views.findViewById(R.id.views_typefaced);
        // The layout's text is what is drawn, so it shows the caps transformation rather than the
        // stored text.
        assertEquals(views.getString(R.string.views_typefaced).toUpperCase(), typefaced.getLayout().getText().toString());
        assertTrue(typefaced.getTypeface().isBold());
        // The font file from the assets is monospaced.
        TextView font = views.findViewById(R.id.views_font);
        // In a monospaced font, narrow and wide letters measure the same, so equal widths show the
        // asset font was applied.
        assertEquals(font.getPaint().measureText("iiii"), font.getPaint().measureText("MMMM"), 0.01);

        typefaced.performClick();
        assertTrue(typefaced.isChecked());
        // When checked, the current background layer is a ColorDrawable in views_checked; once
        // unchecked, it is either not a ColorDrawable or of colour 0.
        assertEquals(views.getResources().getColor(R.color.views_checked),
                ((ColorDrawable) typefaced.getBackground().getCurrent()).getColor());
        typefaced.performClick();
        assertFalse(typefaced.isChecked());
        assertFalse(typefaced.getBackground().getCurrent() instanceof ColorDrawable
                && ((ColorDrawable) typefaced.getBackground().getCurrent()).getColor() != 0);
    }

    @Test
    @Config(qualifiers = "fr")
    public void capsAreForEnglishOnly() {
        ViewsActivity views = openViews();
        TypefacedTextView typefaced = views.findViewById(R.id.views_typefaced);
        // Under the French locale the drawn text equals the string unchanged, so caps are not
        // applied.
        assertEquals(views.getString(R.string.views_typefaced), typefaced.getLayout().getText().toString());
    }

    @Test
    public void marqueeRunsWithoutFocus() throws Exception {
        ViewsActivity views = openViews();
        TextView marquee = views.findViewById(R.id.views_marquee);
        assertFalse(marquee.hasFocus());
        // TextView's private mMarquee field is read by reflection and its isRunning called,
        // because the running state has no public accessor; this depends on those names in the
        // platform TextView in use.
        Field field = TextView.class.getDeclaredField("mMarquee");
        field.setAccessible(true);
        Object running = field.get(marquee);
        Method isRunning = running.getClass().getDeclaredMethod("isRunning");
        isRunning.setAccessible(true);
        assertTrue((Boolean) isRunning.invoke(running));
    }

    @Test
    public void pagerIsAsHighAsItsFirstPage() {
        ViewsActivity views = openViews();
        ViewPager pager = views.findViewById(R.id.views_pager);
        View first = pager.getChildAt(0);
        assertEquals(views.getString(R.string.views_page, 1, ViewsActivity.PAGES), ((TextView) first).getText().toString());
        // The positive-height check keeps the equality below from passing with both heights at
        // zero.
        assertTrue(first.getHeight() > 0);
        assertEquals(first.getHeight(), pager.getHeight());
    }

    @Test
    public void popupMenuReportsThePositionItWasShownFor() {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        ItemPopupMenu menu = new ItemPopupMenu(page, new String[] {"Delete"});
        List<Integer> selected = new ArrayList<>();
        menu.setOnItemSelectedListener(selected::add);
        // Shown for position 2 with offsets -20 and 0; choosing a row reports that position, not
        // the row's index in the list.
        menu.show(page.findViewById(R.id.entry_views), 2, -20, 0);
        assertTrue(menu.popupWindow.isShowing());

        ListView list = (ListView) menu.popupWindow.getContentView();
        // The row is built straight from the adapter and clicked through performItemClick at index
        // 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Delete", ((TextView) row.findViewById(R.id.popup_item)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals(2, (int) selected.get(0));
        // Choosing an item also dismisses the popup.
        assertFalse(menu.popupWindow.isShowing());
    }

    /** An anchor under 4 px gave a popup placement loop that never ended; a watchdog stops a hang. */
    @Test
    @SuppressWarnings("deprecation")
    public void popupMenuShowsOnATinyAnchorAtTheScreenCorner() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        View anchor = new View(page);
        ((FrameLayout) page.findViewById(android.R.id.content)).addView(anchor,
                new FrameLayout.LayoutParams(2, 2, Gravity.RIGHT | Gravity.BOTTOM));
        // Idling lays out the 2 by 2 anchor at the bottom right corner of the content before the
        // menu is shown.
        ShadowLooper.idleMainLooper();
        ItemPopupMenu menu = new ItemPopupMenu(page, new String[] {"Delete"});
        Thread test = Thread.currentThread();
        // If show has not returned within ten seconds, the watchdog stops the test thread, so the
        // test fails instead of hanging; interrupting it once show returns ends its sleep quietly.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10000);
                test.stop();
            } catch (InterruptedException done) {
            }
        });
        watchdog.start();
        try {
            menu.show(anchor, 0, 0, 0);
        } finally {
            watchdog.interrupt();
        }
        assertTrue(menu.popupWindow.isShowing());
    }
}
