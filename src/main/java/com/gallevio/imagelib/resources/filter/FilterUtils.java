/*
 * Path and validation helpers for downloaded filter packages stored under a hidden folder of the
 * shared resource directory. getDirPath builds a package's versioned directory and refuses any
 * name that resolves outside that folder. isValid requires that directory to exist, then
 * verifyFiles checks the plugin JSON and the files it names, deleting the whole package on the
 * first missing piece. readPlugin and readConfig load the package's text files, and getInfos
 * chooses a parser by whether a config file has content. findByPackage looks a group up in the
 * FilterDownloadManager list.
 */
package com.gallevio.imagelib.resources.filter;

import android.text.TextUtils;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.resources.ResourceUtils;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FilterUtils {

	public static final String DIR = ResourceUtils.defaultDir + "/.filter/";

	/**
	 * The server host comes from the resource.server system property, with a built-in default. The
	 * new= field takes an int, and the four %s fields take country, locale, app version and OS
	 * release, in that order.
	 */
	public static final String URL_FORMAT = System.getProperty("resource.server", "https://cdn.example") + "/v2/filter/lite?ml=3&new=%d&country=%s&locale=%s&version=%s&platform=android&platform_version=%s";
	/**
	 * The mode number is appended to the private file name, so mode 2 maps to filter_info2.
	 */
	public static File getInfoFile(int mode) {
		return AppContext.getContext().getFileStreamPath("filter_info" + mode);
	}

	/**
	 * Return the directory path of a filter package
	 *
	 * @param packageName, the package name of the filter
     * @param version, the version of the filter package
	 * @return the directory path, or an empty string if the package name is empty or leads outside the filter directory
	 */
	public static String getDirPath(String packageName, int version) {
		if (TextUtils.isEmpty(packageName)) {
			return "";
		}
		// The version's sign is dropped, so glitter with version 3 or -3 both give DIR +
		// "glitter3/". Math.abs leaves Integer.MIN_VALUE negative, so that one version keeps its
		// minus sign.
		String path = DIR + packageName + Math.abs(version) + File.separator;
		try {
			// Canonical paths resolve ".." segments and links, so a name such as "../x" ends
			// outside the filter folder and the method returns "".
			String base = new File(DIR).getCanonicalPath();
			String dir = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling folder whose name merely begins with
			// ".filter" from passing the prefix test.
			if (!dir.startsWith(base + File.separator)) {
				return "";
			}
		} catch (IOException e) {
			return "";
		}
		return path;
	}

	public static boolean isValid(FilterGroupInfo info) {
		if (info == null) {
			return false;
		}

		String dir = FilterUtils.getDirPath(info.packageName, info.versionCode);
		// A missing directory returns false without deleting anything; only verifyFiles deletes.
		if (!FileUtils.exists(dir, true)) {
			return false;
		}
		return verifyFiles(info);
	}

    /**
     * verify the plugin file and the files it refers to, deleting the package if any is missing
     */
    private static boolean verifyFiles(FilterGroupInfo info) {
        JSONObject configJSON = null;
        // Plugin content that is empty, or that is not a JSON object, ends in deleting the package
        // and returning false.
        try {
            String string = readPlugin(info);
            if (TextUtils.isEmpty(string)) {
                deleteFiles(info);
                return false;
            }
            configJSON = new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (configJSON == null) {
            deleteFiles(info);
            return false;
        }

        JSONArray infoArray = configJSON.optJSONArray("infos");
        // A missing or empty infos array also counts as broken and reaches the delete at the end
        // of the method.
        if (infoArray != null && infoArray.length() != 0) {
            int infoSize = infoArray.length();
            for (int i = 0; i < infoSize; i++) {
                JSONObject theFilterJson = infoArray.optJSONObject(i);
                String dirPath = FilterUtils.getDirPath(info.packageName, info.versionCode);
                String key = "icon";
                // Icon paths in the plugin are relative to the package directory.
                String string = dirPath + theFilterJson.optString(key);
                if (!TextUtils.isEmpty(string) && !new File(string).exists()) {
                    deleteFiles(info);
                    return false;
                }
                // Every filter entry needs an extra object; its absence alone deletes the package.
                JSONObject extraObj = theFilterJson.optJSONObject("extra");
                if (extraObj == null) {
                    deleteFiles(info);
                    return false;
                }
                Iterator<String> exKeys = extraObj.keys();
                while (exKeys.hasNext()) {
                    String thisKey = exKeys.next();
                    // Only these five keys name files that must exist; any other key in extra is
                    // not checked.
                    if (thisKey.equals("screen") || thisKey.equals("normal") || thisKey.equals("acv") || thisKey.equals("overlay") || thisKey.equals("lookup")) {
                        String filteredPath = dirPath + extraObj.optString(thisKey);
                        if(!TextUtils.isEmpty(filteredPath)){
                        	File filteredPicFile = new File(filteredPath);
	                        if (!filteredPicFile.exists()) {
	                            deleteFiles(info);
	                            return false;
	                        }
                        }

                    }
                }

            }
            // all files exist
            return true;
        }
        deleteFiles(info);
        return false;
    }

	public static FilterGroupInfo findByPackage(String packageName) {
		// Returns null when the store has no list loaded or no name matches. The comparison
		// ignores case, so "Glitter" finds a group named glitter.
		List<FilterGroupInfo> list = FilterDownloadManager.getInstance().getItems();
		if (list != null && list.size() > 0)
			for (FilterGroupInfo groupInfo : list) {
				if (groupInfo.getPkgName() != null && groupInfo.getPkgName().equalsIgnoreCase(packageName)) {
					return groupInfo;
				}
			}

		return null;
	}

	/**
	 * read the package's plugin file as a string, or null if missing or unreadable
	 */
	public static String readPlugin(FilterGroupInfo info) {
		String dir = FilterUtils.getDirPath(info.packageName, info.versionCode);
		File file = new File(dir + "plugin");
		String configString = null;
		if (file.exists()) {
			try {
				configString = FileUtils.readStream(new FileInputStream(file), "UTF-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return configString;

	}

    /**
     * read the package's config file as a string, or null if missing or unreadable
     */
    public static String readConfig(FilterGroupInfo info) {
        String dir = FilterUtils.getDirPath(info.packageName, info.versionCode);
        File file = new File(dir + "config");
        String configString = null;
        if (file.exists()) {
            try {
                configString = FileUtils.readStream(new FileInputStream(file), "UTF-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configString;
    }

	public static IFilterInfo[] getInfos(FilterGroupInfo info) {
        // The config text is read here only to choose the parser; the chosen parser receives the
        // group itself.
        if (!TextUtils.isEmpty(readConfig(info))) {
            return FilterInfoParser.parseChainFilterInfos(info);
        } else {
            return FilterInfoParser.parseExtraFilterInfos(info);
        }
	}

	private static boolean deleteFiles(FilterGroupInfo info) {
		String dir = getDirPath(info.packageName, info.versionCode);
		// Removes the entire versioned package directory, and the result is true whatever the
		// delete outcome.
		FileUtils.delete(new File(dir));
		return true;
	}

	public static int getGroupIconRes(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return -1;
		} else {
			// Only the glitter check uses the lowercased name. christmas and spooky must match
			// exactly, so "Christmas" returns -1, as does any unknown name.
			String groupNameLowerCase = packageName.toLowerCase();
			if (groupNameLowerCase.equals("glitter")) {
				return R.drawable.filter_glitter_group_icon;
			} else if (packageName.equals("christmas")) {
				return R.drawable.filter_christmas_group_icon_1;
			} else if (packageName.equals("spooky")) {
				return R.drawable.filter_selfie_group_icon_1;
			} else {
				return -1;
			}

		}
	}

    public static boolean hasPinned(FilterGroupList groupList) {
        // Returns true at the first group with type 2; a null or empty list returns false.
        if (groupList != null && groupList.size() > 0) {
            for (FilterGroupInfo info : groupList) {
                if (info.type == 2) {
                    return true;
                }
            }
        }
        return false;
    }
}
