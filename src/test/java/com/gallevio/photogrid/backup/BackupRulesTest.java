/*
 * Tests which backup sections each editing mode writes and how BackupRestorer reads them back.
 * Before each test, fill fills the shared ImageContainer for one path and any stored backup is
 * cleared. sectionsOf sets the grid mode and the global mode, triggers
 * BackupManager.onModeChanged, and reports the sorted top-level keys of the stored backup, or none
 * when nothing was written. The other tests write a backup by hand through ConfigBuilderImpl or
 * through a mode change, then restore it into a new container and check its values, its items and
 * the global mode.
 */
package com.gallevio.photogrid.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gallevio.cloudlib.template.TemplateOffset;
import com.gallevio.photogrid.backup.config.ConfigBuilderImpl;
import com.gallevio.photogrid.backup.config.EditSession;
import com.gallevio.photogrid.common.GlobalConfig;
import com.gallevio.photogrid.release.ImageContainer;
import com.gallevio.photogrid.release.MatrixItem;
import com.gallevio.photogrid.serial.GridPointsParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

/** The sections each mode backs up; null and missing sections; the mode and items of a restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupRulesTest {
    private Activity activity;

    @Before
    public void fill() {
        // A bare activity built through setup serves as the context for filling and restoring.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackupEntry.fill(activity, ImageContainer.getInstance(), new String[]{"/sdcard/a.jpg"});
        // Cleared so a backup left by an earlier test cannot show through.
        BackupStorage.clearBackup();
    }

    private String sectionsOf(int mode, int gridMode) {
        // Both modes are set before the mode change because the sections written depend on them;
        // for example, mode 5 with grid mode 4 adds section j.
        ImageContainer.getInstance().setGridMode(gridMode);
        GlobalConfig.currentMode = mode;
        // Cleared again so the keys read afterwards come only from this mode change.
        BackupStorage.clearBackup();
        new BackupManager().onModeChanged(0);
        // TreeSet sorts the keys so the string is stable; for example, mode 3 yields [a, b, c, l,
        // mode].
        return BackupStorage.hasBackup() ? new TreeSet<>(BackupStorage.readBackup(2, new JsonParser()).getAsJsonObject().keySet()).toString() : "none";
    }

    @Test
    public void eachModeBacksUpItsOwnSections() {
        assertEquals("[a, b, c, d, g, h, l, mode, type]", sectionsOf(0, 0));
        assertEquals("[a, b, c, d, g, h, j, l, mode, type]", sectionsOf(5, 4));
        assertEquals("[a, b, c, e, g, h, l, mode, type]", sectionsOf(1, 0));
        // Mode 3 writes no type, d, g or h section.
        assertEquals("[a, b, c, l, mode]", sectionsOf(3, 0));
        assertEquals("[a, b, c, d, g, h, i, l, mode, type]", sectionsOf(4, 0));
        assertEquals("[a, b, c, l, mode, type]", sectionsOf(6, 0));
        // Modes 10 and 7 write nothing, so hasBackup is false and "none" is returned.
        assertEquals("none", sectionsOf(10, 0));
        assertEquals("none", sectionsOf(7, 0));
    }

    @Test
    public void nullValuesComeBackAsNullAndTheRestAsSaved() {
        ImageContainer saved = ImageContainer.getInstance();
        saved.setBgType(5);
        saved.setBgRepeat(true);
        saved.setBgColor(0xff336699);
        saved.setLayoutIndex(3);
        // Item 1 gets a shadow offset that the single restored item must carry back.
        MatrixItem framed = (MatrixItem) saved.getItems().get(1);
        framed.setShadowOffset(2f, 7f);
        TemplateOffset offset = new TemplateOffset();
        offset.x = 0.25f;
        // A null scale is put in the list to check that nulls survive the round trip.
        saved.setGridScaleList(Arrays.asList(1.5f, null));
        saved.setGridOffsetList(Arrays.asList(offset));
        // serializeNulls makes Gson write null fields instead of dropping them, so restore can
        // bring nulls back as null.
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Writes six sections under mode 1 directly and commits them, without going through
        // BackupManager.
        new ConfigBuilderImpl(new EditSession()).setMode(1).putSectionA("a", gson, saved).putSectionC("c", gson, saved)
                .putSectionD("d", gson, saved).putSectionE("e", gson, saved).putSectionJ("j", gson, saved).putSectionL("l", gson, saved).commit();

        ImageContainer restored = new ImageContainer();
        // Returns true here; with nothing stored it returns false, as the last test shows.
        assertTrue(BackupRestorer.restore(activity, restored));
        assertNull(restored.getBgPath());
        assertNull(restored.getCustomRatio());
        assertEquals(5, restored.getBgType());
        assertEquals(0xff336699, restored.getBgColor());
        assertEquals(3, restored.getLayoutIndex());
        assertNull(restored.getBackUpImages());
        assertNull(restored.getGridPoints());
        assertEquals(Arrays.asList(1.5f, null), restored.getGridScaleList());
        assertEquals(0.25f, restored.getGridOffsetList().get(0).x, 0f);
        // Grid points are read separately from section j with the same Gson.
        assertTrue(GridPointsParser.readGridPoints(BackupStorage.readBackup(2, new JsonParser()).getAsJsonObject().get("j"), gson, restored));
        assertEquals(1, restored.getItems().size());
        MatrixItem back = (MatrixItem) restored.getItems().get(0);
        assertNull(back.secondThumbUri);
        assertArrayEquals(new float[]{2f, 7f}, new float[]{back.getShadowOffsetX(), back.getShadowOffsetY()}, 0f);
    }

    @Test
    public void restoreSetsTheModeAndReplacesTheItems() {
        // With nothing stored yet, restore reports false.
        assertFalse(BackupRestorer.restore(activity, new ImageContainer()));
        GlobalConfig.currentMode = 0;
        new BackupManager().onModeChanged(0);
        // Changed after the backup, so only the restore can set the mode back to 0.
        GlobalConfig.currentMode = 9;

        ImageContainer restored = new ImageContainer();
        BackupRestorer.restore(activity, restored);
        // Restoring twice into the same container still leaves two items, so restore replaces the
        // items instead of adding to them.
        BackupRestorer.restore(activity, restored);
        assertEquals(0, GlobalConfig.currentMode);
        assertEquals(Arrays.asList("PhotoItem", "LayerItem"), Arrays.asList(
                restored.getItems().get(0).getClass().getSimpleName(), restored.getItems().get(1).getClass().getSimpleName()));
        assertEquals(2, restored.getItems().size());
    }
}
