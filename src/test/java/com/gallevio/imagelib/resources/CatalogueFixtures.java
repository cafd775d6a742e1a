package com.gallevio.imagelib.resources;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;
import com.gallevio.imagelib.resources.facesticker.FreeCropStickerCache;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterUtils;
import com.gallevio.imagelib.resources.music.MusicDownloadManager;
import com.gallevio.imagelib.resources.music.MusicUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.LocalServers;

/**
 * The stand-in resource server's files for the catalogue tests: a free filter pack with an icon, a
 * video-locked and a paid one, one face sticker of two frames and one music item; and the catalogue
 * singletons started afresh for each test's app.
 */
public final class CatalogueFixtures {
    private CatalogueFixtures() {
    }

    public static File serve() throws Exception {
        File folder = LocalServers.resourceFolder();
        write(folder, "filter.json", "[{\"id\":1,\"name\":\"Soft\",\"pkgName\":\"soft\",\"path\":\"{base}/soft.zip\",\"icon\":\"{base}/p.png\",\"version\":2,\"type\":4,\"price\":\"0\"},"
                + "{\"id\":2,\"name\":\"Video\",\"pkgName\":\"video\",\"path\":\"{base}/soft.zip\",\"version\":1,\"type\":0,\"price\":\"0\"},"
                + "{\"id\":3,\"name\":\"Gold\",\"pkgName\":\"gold\",\"path\":\"{base}/soft.zip\",\"version\":1,\"type\":1,\"price\":\"1.99\",\"product_id\":\"gold\"}]");
        Files.write(new File(folder, "soft.zip").toPath(), zip("plugin", "{\"infos\":[{\"icon\":\"i.png\",\"name\":{\"default\":\"Warm\"},\"extra\":{\"lookup\":\"l.png\"}}]}",
                "i.png", "icon", "l.png", "lookup"));
        Files.copy(new File("src/main/res/drawable/icon.png").toPath(), new File(folder, "p.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        write(folder, "stickers.json", "[{\"identifier\":\"101\",\"path\":\"{base}/s101.zip\",\"name\":{\"default\":\"Hat\"}}]");
        // The sticker's archive holds no folder entries, as many tools write them.
        Files.write(new File(folder, "s101.zip").toPath(), zip("sticker.json", "{\"itemList\":[{\"folderName\":\"hat\",\"frameCount\":2}]}",
                "hat/0.png", "0", "hat/1.png", "1"));
        write(folder, "music.json", "[{\"id\":\"5\",\"name\":\"rain\",\"path\":\"{base}/rain.zip\"}]");
        Files.write(new File(folder, "rain.zip").toPath(), zip("rain.mp3", "mp3"));
        reset(FilterDownloadManager.class, FaceStickerDownloadCache.class, FreeCropStickerCache.class, MusicDownloadManager.class);
        // The folders are fixed once a run, so an earlier test's downloads are still in them.
        for (String dir : new String[]{FilterUtils.DIR, FaceStickerFiles.rootDir, MusicUtils.DIR}) {
            FileUtils.delete(new File(dir));
        }
        Field unlocked = FilterDownloadManager.class.getDeclaredField("unlockedPackages");
        unlocked.setAccessible(true);
        unlocked.set(null, new HashSet<String>());
        return folder;
    }

    /** Drops the singletons, which keep the files of an earlier test's app. */
    public static void reset(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static void write(File folder, String name, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** A zip of the given names and texts, in pairs. */
    public static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }
}
