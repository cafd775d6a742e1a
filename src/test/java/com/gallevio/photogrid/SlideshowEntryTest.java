/*
 * Checks the slideshow renderer's text dump for two photos under two transition types, chosen by
 * row in the type dialog. show enters the slideshow from the launcher page with two paths, picks
 * the type row, and returns the rows BackupEntryTest.rows reports. Row 2 gives the POP dump and
 * row 3 the push dump.
 */
package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;

import com.photogrid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The slideshow entry: the renderer's segments and drawn groups for two photos under a transition. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowEntryTest {

    @Test
    public void popAndPushShowTheirSegmentsAndGroups() throws Exception {
        MainPage page = (MainPage) Start.launch();
        List<String> pop = show(page, 2);
        assertEquals("POP", pop.get(0));
        assertEquals("Photo 1 (b.jpg) from 3000 ms, its transition from 2625 ms", pop.get(2));
        assertEquals("2250 ms, photo 0: background ×1.00 x+0.00 α1.00 incoming ×1.00 x+0.00 α1.00", pop.get(6));
        // At 3000 ms, POP draws the outgoing and incoming layers at half scale, with the incoming
        // layer at half alpha.
        assertEquals("3000 ms, photo 1: background ×1.00 x+0.00 α1.00 outgoing ×0.50 x+0.00 α1.00 incoming ×0.50 x+0.00 α0.50", pop.get(7));
        assertEquals("6750 ms, photo 1: background ×1.00 x+0.00 α1.00 incoming ×1.00 x+0.00 α1.00 ending ×1.00 x+0.00 α0.75", pop.get(12));

        List<String> push = show(page, 3);
        // Push draws both layers at full scale, shifted by a whole width: the outgoing one to the
        // left and the incoming one to the right.
        assertEquals("3000 ms, photo 1: background ×1.00 x+0.00 α1.00 outgoing ×1.00 x-1.00 α1.00 incoming ×1.00 x+1.00 α1.00", push.get(7));
    }

    static List<String> show(MainPage page, int typeRow) {
        MainPageTest.enter(page, R.id.entry_slideshow, "/sdcard/a.jpg\n/sdcard/b.jpg");
        ResourceStoreEntryTest.pick(typeRow);
        return BackupEntryTest.rows();
    }
}
