package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

import com.photogrid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The backup entry: photos backed up in a mode and restored into a fresh container. */
@RunWith(RobolectricTestRunner.class)
public class BackupEntryTest {

    @Test
    public void eachModeRestoresTheSectionsItBackedUp() throws Exception {
        MainPage page = (MainPage) Start.launch();
        assertEquals(Arrays.asList("Restored", "Mode 0", "Image /sdcard/a.jpg", "Image /sdcard/b.jpg",
                "Folder /sdcard, 2 images", "Photo cell 0: /sdcard/a.jpg", "Photo cell 1: /sdcard/b.jpg", "Layer of type 0"),
                backUp(page, 0));
        assertEquals(Arrays.asList("Restored", "Mode 1", "Image /sdcard/a.jpg", "Image /sdcard/b.jpg",
                "Folder /sdcard, 2 images", "Photo cell 0: /sdcard/a.jpg", "Photo cell 1: /sdcard/b.jpg",
                "Framed item 0: /sdcard/a.jpg", "Framed item 1: /sdcard/b.jpg", "Layer of type 0"),
                backUp(page, 1));
    }

    /** Gives two photos, picks the mode and returns the title and rows of what came back. */
    static List<String> backUp(MainPage page, int modeRow) {
        MainPageTest.enter(page, R.id.entry_backup, "/sdcard/a.jpg\n/sdcard/b.jpg");
        ResourceStoreEntryTest.pick(modeRow);
        return rows();
    }

    /** The title and rows of the list dialog on top. */
    static List<String> rows() {
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> rows = new ArrayList<>();
        rows.add(((android.widget.TextView) shown.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ListAdapter adapter = shown.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }
}
