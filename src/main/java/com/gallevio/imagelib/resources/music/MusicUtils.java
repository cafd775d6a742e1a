/*
 * Path helpers for music packages kept in a hidden folder under the shared resource directory,
 * plus the catalogue URL format and the cached info files.
 */
package com.gallevio.imagelib.resources.music;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.ResourceUtils;

import java.io.File;

public final class MusicUtils {

	public static final String DIR = ResourceUtils.defaultDir + "/.Music/";

	public static final String URL_FORMAT = System.getProperty("resource.server", "https://cdn.example")
			+ "/api/camera_music_json?new=%d&page=%d&pagesize=%d&local=%d&country=%s";

	public static File getInfoFile(int mode) {
		return AppContext.getContext().getFileStreamPath("music_info"
                + mode);
	}

    public static String getDirPath(String packageName) {
        // The path has no version and no check on the name; MusicInfo.fromJson performs the
        // containment check.
        return DIR + packageName + File.separator;
    }

    public static String getMusicPath(String packageName) {
        // For example, rain gives DIR + "rain/rain.mp3".
        return DIR + packageName + File.separator + packageName +".mp3" ;
    }

    public static boolean isValid(MusicInfo info, boolean verifyContent) {
        if (info == null) {
            return false;
        }

        String dir = MusicUtils.getDirPath(info.packageName);
        if (!FileUtils.exists(dir, true)) {
            return false;
        }
        // Both branches return true once the directory exists, so verifyContent does not change
        // the result.
        if (!verifyContent) {
            return true;
        }
        return true;
    }

}
