/*
 * Tests two store adapters without a RecyclerView: each cell is created and bound straight onto a
 * bare FrameLayout parent, then read back from which of its views are visible and what text they
 * hold. The manager test gives StoreManagerAdapter a downloaded list and an "others" list. row
 * turns each position into a one-line summary, and a ResourceClickListener records the clicks. The
 * pack test gives StickerAdapter four stickers in different value, lock and download states, and
 * label reads each price button. Both tests share bind.
 */
package com.gallevio.photogrid.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.photogrid.resources.sticker.StickerInfo;
import com.gallevio.photogrid.store.ui.adapter.StickerAdapter;
import com.gallevio.photogrid.store.ui.adapter.StoreManagerAdapter;
import com.gallevio.photogrid.store.ui.holder.ResourceClickListener;
import com.photogrid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the store's cells follow: the manager list's positions and a resource cell's button. */
@RunWith(RobolectricTestRunner.class)
public class StoreCellsTest {
    /**
     * Used only as the parent and the context when cells are inflated; it is never attached to a
     * window.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @Test
    public void managerListHeadsEachGroupAndOffersDeleteOrDownload() {
        StoreManagerAdapter adapter = new StoreManagerAdapter(parent.getContext());
        List<BaseResourcesInfo> downloaded = Arrays.asList(sticker("a"), sticker("b"));
        List<BaseResourcesInfo> others = Arrays.asList(sticker("c"), sticker("d"), sticker("e"));
        adapter.updateItems(downloaded, others);
        // A null downloaded list given with an empty others list leaves the earlier items showing,
        // so the count stays 5.
        adapter.updateItems(null, Collections.<BaseResourcesInfo>emptyList());
        // 2 downloaded plus 3 others: each group's header is drawn on the group's first cell, not
        // as a position of its own.
        assertEquals(5, adapter.getItemCount());
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            rows[i] = row(adapter, i);
        }
        // Positions 0 and 2 open their groups, so only they carry header text. Downloaded cells
        // offer delete, and the rest offer download.
        assertEquals("[Downloaded a delete, b delete, More to download c download, d download, e download]", Arrays.toString(rows));

        List<String> calls = new ArrayList<>();
        adapter.setListener(new ResourceClickListener() {
            public void onItemClick(BaseResourcesInfo info) {
                calls.add("open " + info.packageName);
            }

            public void onItemDownload(BaseResourcesInfo info) {
                calls.add("download " + info.packageName);
            }

            public void onItemDelete(BaseResourcesInfo info) {
                calls.add("delete " + info.packageName);
            }
        });
        // Position 3 is d, the second of the others, after a and b. The calls list expects the
        // clicks in the order they are made.
        RecyclerView.ViewHolder holder = bind(adapter, 3);
        holder.itemView.findViewById(R.id.store_manager_download).performClick();
        holder.itemView.performClick();
        bind(adapter, 0).itemView.findViewById(R.id.store_manager_delete).performClick();
        assertEquals(Arrays.asList("download d", "open d", "delete a"), calls);

        // An empty, non-null downloaded list given with others does take effect: position 0 now
        // heads the others group with c.
        adapter.updateItems(Collections.<BaseResourcesInfo>emptyList(), others);
        assertEquals("More to download c download", row(adapter, 0));
    }

    @Test
    public void packButtonShowsPriceGetFreeOrDownloaded() {
        StickerInfo paid = sticker("paid");
        paid.valueType = BaseResourcesInfo.VALUETYPE_PAID;
        paid.lockState = BaseResourcesInfo.RESOURCE_LOCKED_WITH_MONEY;
        paid.localPrice = "$0.99";
        StickerInfo premium = sticker("premium");
        premium.valueType = BaseResourcesInfo.VALUETYPE_PREMIUM;
        premium.lockState = BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD;
        StickerInfo common = sticker("common");
        common.valueType = BaseResourcesInfo.VALUETYPE_COMMON;
        StickerInfo downloaded = sticker("downloaded");
        // The other fields keep their defaults. Being downloaded is enough to swap the price
        // button for the downloaded one.
        downloaded.archieveState = BaseResourcesInfo.RESOURCE_STATE_OK;
        StickerAdapter adapter = new StickerAdapter(parent.getContext());
        adapter.setItems(Arrays.asList(paid, premium, common, downloaded));

        assertEquals("$0.99", label(bind(adapter, 0)));
        assertEquals("Get", label(bind(adapter, 1)));
        assertEquals("Free", label(bind(adapter, 2)));
        // The premium pack's text is expected letter by letter, with a no-break space between each
        // pair of letters.
        assertEquals("p\u00A0r\u00A0e\u00A0m\u00A0i\u00A0u\u00A0m", ((TextView) bind(adapter, 1).itemView.findViewById(R.id.store_item_text)).getText().toString());
        View cell = bind(adapter, 3).itemView;
        assertEquals(View.GONE, cell.findViewById(R.id.store_item_btn).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.store_downloaded_btn).getVisibility());
        // The downloaded button carries the bound info itself as its tag.
        assertSame(downloaded, cell.findViewById(R.id.store_downloaded_btn).getTag());
    }

    static StickerInfo sticker(String name) {
        StickerInfo info = new StickerInfo();
        info.packageName = name;
        return info;
    }

    /**
     * Makes a holder for the position's own view type and then binds it. Each call returns a fresh
     * holder, so clicks must go to the holder that was returned.
     */
    private RecyclerView.ViewHolder bind(RecyclerView.Adapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Fails unless the button is shown, then reads the text of its first child.
     */
    private static String label(RecyclerView.ViewHolder holder) {
        View button = holder.itemView.findViewById(R.id.store_item_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        return ((TextView) ((FrameLayout) button).getChildAt(0)).getText().toString();
    }

    /**
     * The header text is included only while visible, followed by the name and a word for each
     * shown button, e.g. "Downloaded a delete".
     */
    private String row(StoreManagerAdapter adapter, int position) {
        View row = bind(adapter, position).itemView;
        TextView header = row.findViewById(R.id.store_manager_header);
        return (header.getVisibility() == View.VISIBLE ? header.getText() + " " : "")
                + ((TextView) row.findViewById(R.id.store_manager_name)).getText()
                + (row.findViewById(R.id.store_manager_delete).getVisibility() == View.VISIBLE ? " delete" : "")
                + (row.findViewById(R.id.store_manager_download).getVisibility() == View.VISIBLE ? " download" : "");
    }
}
