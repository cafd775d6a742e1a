/*
 * Unit-checks the rules that the filter and sticker catalogues rest on. They cover pack folder
 * paths, plugin file checks that delete broken packs, unlocks that survive a cleared memory set,
 * and the order of the camera's pack list. Sticker checks cover a folder that leaves the sticker
 * root and missing frames. Before each test the filter manager singleton and its in-memory
 * unlocked set are replaced, so no test sees another's state.
 */
package com.gallevio.imagelib.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.baselib.resources.ResourceCallback;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterGroupList;
import com.gallevio.imagelib.resources.filter.FilterGroupResult;
import com.gallevio.imagelib.resources.filter.FilterUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;

/** The rules the catalogues rest on: pack paths and files, unlocks, the camera's pack order, sticker frames. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRulesTest {

    /**
     * Runs before each test, so no pack state or unlock carries over between them.
     */
    @Before
    public void fresh() throws Exception {
        CatalogueFixtures.reset(FilterDownloadManager.class);
        unlockedInMemory(new HashSet<>());
    }

    /**
     * Swaps the static unlockedPackages field, standing in for the memory lost when the app
     * restarts.
     */
    private static void unlockedInMemory(HashSet<String> set) throws Exception {
        Field unlocked = FilterDownloadManager.class.getDeclaredField("unlockedPackages");
        unlocked.setAccessible(true);
        unlocked.set(null, set);
    }

    /**
     * Packs are free (price "0"); type and is_new are the only things the tests vary.
     */
    private static JSONObject pack(String name, int type, int isNew) throws Exception {
        return new JSONObject().put("id", name.hashCode()).put("name", name).put("pkgName", name)
                .put("version", 1).put("type", type).put("is_new", isNew).put("price", "0");
    }

    private static FilterGroupList parse(JSONObject... packs) {
        FilterGroupList list = new FilterGroupList();
        list.parsePackages(new JSONArray(java.util.Arrays.asList(packs)), false);
        return list;
    }

    @Test
    public void packFolderMustStayInsideTheFilterFolderAndABrokenPackIsDeleted() throws Exception {
        // A name that climbs out with ../ gets an empty path, not a folder outside the filter
        // folder.
        assertEquals("", FilterUtils.getDirPath("../soft", 1));
        FilterGroupInfo soft = parse(pack("soft", 4, 0)).get(0);
        File dir = new File(FilterUtils.getDirPath("soft", 1));
        // The plugin names i.png, but that file is never written and extra is empty.
        FileUtils.writeFile("{\"infos\":[{\"icon\":\"i.png\",\"extra\":{}}]}", new File(dir, "plugin"), "UTF-8");
        assertFalse("the icon the plugin names is missing", FilterUtils.isValid(soft));
        // A failed check also removes the pack's folder.
        assertFalse(dir.exists());

        // Writes the plugin again with a lookup in extra, plus both files it names; the test then
        // expects the pack to pass.
        FileUtils.writeFile("{\"infos\":[{\"icon\":\"i.png\",\"extra\":{\"lookup\":\"l.png\"}}]}", new File(dir, "plugin"), "UTF-8");
        FileUtils.writeFile("i", new File(dir, "i.png"), "UTF-8");
        FileUtils.writeFile("l", new File(dir, "l.png"), "UTF-8");
        assertTrue(FilterUtils.isValid(soft));
    }

    @Test
    public void aPackWhosePluginEntryHasNoExtraIsInvalidAndDeleted() throws Exception {
        FilterGroupInfo soft = parse(pack("soft", 4, 0)).get(0);
        File dir = new File(FilterUtils.getDirPath("soft", 1));
        // The icon exists here; only the missing extra object makes the entry invalid.
        FileUtils.writeFile("{\"infos\":[{\"icon\":\"i.png\"}]}", new File(dir, "plugin"), "UTF-8");
        FileUtils.writeFile("i", new File(dir, "i.png"), "UTF-8");
        assertFalse(FilterUtils.isValid(soft));
        assertFalse(dir.exists());
    }

    @Test
    public void anUnlockIsKeptAcrossARestartAndPaidPacksAreDropped() throws Exception {
        FilterDownloadManager.unlock("video");
        // Clearing the in-memory set means the unlock must come back from somewhere kept across
        // restarts.
        unlockedInMemory(new HashSet<>());
        FilterGroupList list = parse(pack("video", 0, 0), pack("other", 0, 0), pack("gold", 1, 0));
        // Only the type-1 gold pack is dropped, so two of three remain: video unlocked, other
        // still ad-locked.
        assertEquals(2, list.size());
        assertEquals(BaseResourcesInfo.RESOURCE_LOCKED_AD_UNLOCKED, list.get(0).lockState);
        assertEquals(BaseResourcesInfo.RESOURCE_LOCKED_WITH_AD, list.get(1).lockState);
    }

    @Test
    public void cameraListHasTwoNewPacksThenDownloadedThenBuiltInThenTheStore() throws Exception {
        FilterDownloadManager manager = FilterDownloadManager.getInstance();
        manager.addItem(parse(pack("mine", 4, 0)).get(0));
        // One built-in group, whose last argument 7 is what prints for it in the order string.
        manager.setGroups(new FilterGroupInfo[]{new FilterGroupInfo(R.string.cloud_supplies, 0, 0, null, 7)});
        JSONArray packages = new JSONArray().put(pack("mine", 4, 0)).put(pack("n1", 4, 1)).put(pack("n2", 4, 1)).put(pack("n3", 4, 1));
        FilterGroupResult result = new FilterGroupResult();
        // Three packs are new, but the test expects only n1 and n2 at the front. mine appears
        // once, in the downloaded slot, even though it is also listed among the packages.
        result.onResult(new JSONObject().put("data", new JSONObject().put("packages", packages)), false, false, 2);
        StringBuilder order = new StringBuilder();
        for (FilterGroupInfo info : result.filterGroups) {
            // Prints "store" for the store entry and the package name for every other row.
            order.append(info.isStoreEntry() ? "store" : info.packageName).append(' ');
        }
        assertEquals("n1 n2 mine 7 store ", order.toString());
    }

    @Test
    public void aStickerWhoseFolderLeavesTheStickerFolderFailsWithoutADownload() throws Exception {
        CatalogueFixtures.reset(FaceStickerDownloadCache.class);
        // The identifier climbs out of the sticker folder with ../, so the check must fail before
        // any download.
        FaceStickerInfo sticker = FaceStickerInfo.parseJsonForFaceSticker(new JSONObject().put("identifier", "../13").put("path", "http://127.0.0.1:9/s.zip"), null, false);
        boolean[] failed = {false};
        FaceStickerDownloadCache.getInstance().downloadSticker(sticker, new ResourceCallback<String>() {
            @Override
            public void onFailureElapsed(long startTime) {
                failed[0] = true;
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // The assert runs right after the call, so the failure callback has to fire synchronously.
        assertTrue(failed[0]);
    }

    @Test
    public void stickerWithAMissingFrameIsNotDownloadedAndIsCleared() throws Exception {
        FaceStickerInfo sticker = FaceStickerInfo.parseJsonForFaceSticker(new JSONObject().put("identifier", "12"), null, false);
        File dir = new File(FaceStickerFiles.getPackageDir("12"));
        // The config asks for two frames, but only hat/0.png is written.
        FileUtils.writeFile("{\"itemList\":[{\"folderName\":\"hat\",\"frameCount\":2}]}", new File(dir, "sticker.json"), "UTF-8");
        FileUtils.writeFile("0", new File(dir, "hat/0.png"), "UTF-8");
        assertTrue("the folder alone is enough for the quick check", FaceStickerFiles.isDownloaded(sticker, false));
        // The full check counts the frames, finds hat/1.png missing, and deletes the whole package
        // folder.
        assertFalse(FaceStickerFiles.isDownloaded(sticker, true));
        assertFalse(dir.exists());
    }
}
