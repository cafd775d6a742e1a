/*
 * Builds the upload URLs for crash logs, minidumps and ANR reports from the static PRODUCT_ID,
 * which setProductId changes and every URL getter switches on to pick a host and a language tag.
 * Unknown ids make each getter return null. The "crash.server" system property and the package
 * name are read once, during class initialization, so the first use of any member triggers the
 * MyCrashHandler lookup. A later change to the property has no effect on URLs.
 */
package com.alterel.base.crash.util.system;

import com.alterel.base.crash.MyCrashHandler;

public class ConflictCommons {
	/**
	 * Defaults to the CN value. Because the field is public and non-final, code can assign it
	 * directly and bypass setProductId.
	 */
	public static int PRODUCT_ID = 1;
	
	// The system property "crash.server" (host:port) points these URLs, the backup ones too, at
	// that server, over HTTP.
	private static String defaultHost = System.getProperty("crash.server", "crash-report.example");
	
	/**
	 * These two are the backup hosts. When the property is set, they equal defaultHost, so the
	 * backup flag no longer changes the URL.
	 */
	private static String cnServerIp = System.getProperty("crash.server", "203.0.113.1");
	private static String overseasServerIp = System.getProperty("crash.server", "203.0.113.2");
	
	private static String urlScheme = System.getProperty("crash.server") == null ? "https://" : "http://";

	/**
	 * change product Id
	 *
	 * @param id Product
	 */
	public static void setProductId(ProductId id) {
		// Stores the integer held by the enum constant, so it always matches one of the four cases
		// the URL getters handle.
		PRODUCT_ID = id.getProductId();
	}
	
	public static final int PRODUCT_ID_CN = 1;
	public static final int PRODUCT_ID_OU = 2;
	public static final int PRODUCT_ID_CN_PAD = 3;
	public static final int PRODUCT_ID_OU_PAD = 4;

	/**
	 * whether this version is CN version
	 *
	 * @return True CN Version
	 */
	public static boolean isCNVersion(){
		// Ids 1 and 3 count as CN. Ids 2 and 4, and any value set directly outside that range,
		// return false.
		if(PRODUCT_ID == PRODUCT_ID_CN || PRODUCT_ID == PRODUCT_ID_CN_PAD){
			return true;
		}
		return false;
	}
	
	/**
	 * whether this version is Pad version
	 *
	 * @return True Pad Version
	 */
	public static boolean isPadVersion(){
		// Only ids 3 and 4 are pad variants, whatever their language.
		if(PRODUCT_ID == PRODUCT_ID_OU_PAD || PRODUCT_ID == PRODUCT_ID_CN_PAD){
			return true;
		}
		return false;
	}

	/**
	 * The package name is inserted into every query string as is, with no URL encoding.
	 */
	static String appPackageName = MyCrashHandler.getBaseDependence().getPkgName(MyCrashHandler.getBaseDependence().getContext());

	/**
	 * get Crash Report URL
	 *
	 * @param useBackUpUrl Whether is Backup URL
	 * @return URL
	 */
	public static String getPostCrashLogUrl(boolean useBackUpUrl){
		switch (PRODUCT_ID){
			case PRODUCT_ID_CN:
				return urlScheme + (useBackUpUrl ? cnServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=cn" + "&type=dump";
			case PRODUCT_ID_OU:
				return urlScheme + (useBackUpUrl ? overseasServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=en" + "&type=dump";
			case PRODUCT_ID_CN_PAD:
				return urlScheme + (useBackUpUrl ? cnServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=cn" + "&type=dump";
			case PRODUCT_ID_OU_PAD:
				return urlScheme + (useBackUpUrl ? overseasServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=en" + "&type=dump";
			default:
				return null;
		}
	}

	/**
	 * get Mini Dump URL
	 *
	 * @param useBackUpUrl Whether is Backup URL
	 * @return URL
	 */
	public static String getPostMiniDumpUrl(boolean useBackUpUrl){
		// Produces exactly the same URLs as getPostCrashLogUrl for every id, type=dump included.
		switch (PRODUCT_ID){
			case PRODUCT_ID_CN:
				return urlScheme + (useBackUpUrl ? cnServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=cn" + "&type=dump";
			case PRODUCT_ID_OU:
				return urlScheme + (useBackUpUrl ? overseasServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=en" + "&type=dump";
			case PRODUCT_ID_CN_PAD:
				return urlScheme + (useBackUpUrl ? cnServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=cn" + "&type=dump";
			case PRODUCT_ID_OU_PAD:
				return urlScheme + (useBackUpUrl ? overseasServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=en" + "&type=dump";
			default:
				return null;
		}
	}

	/**
	 * get ANR Dump URL
	 *
	 * @param useBackUpUrl Whether is Backup URL
	 * @return URL
	 */
	public static String getPostANRDumpUrl(boolean useBackUpUrl){
		// Same host and language choice as the dump getters. Only the query ends in type=anr.
		switch (PRODUCT_ID){
			case PRODUCT_ID_CN:
				return urlScheme + (useBackUpUrl ? cnServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=cn" + "&type=anr";
			case PRODUCT_ID_OU:
				return urlScheme + (useBackUpUrl ? overseasServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=en" + "&type=anr";
			case PRODUCT_ID_CN_PAD:
				return urlScheme + (useBackUpUrl ? cnServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=cn" + "&type=anr";
			case PRODUCT_ID_OU_PAD:
				return urlScheme + (useBackUpUrl ? overseasServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=en" + "&type=anr";
			default:
				return null;
		}
	}

	/**
	 * get APP ANR Dump URL
	 *
	 * @param useBackUpUrl Whether is Backup URL
	 * @return URL
	 */
	public static String getPostAppAnrLogUrl(boolean useBackUpUrl){
		// Returns the same strings as getPostANRDumpUrl for each id and backup flag.
		switch (PRODUCT_ID){
			case PRODUCT_ID_CN:
				return urlScheme + (useBackUpUrl ? cnServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=cn" + "&type=anr";
			case PRODUCT_ID_OU:
				return urlScheme + (useBackUpUrl ? overseasServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=en" + "&type=anr";
			case PRODUCT_ID_CN_PAD:
				return urlScheme + (useBackUpUrl ? cnServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=cn" + "&type=anr";
			case PRODUCT_ID_OU_PAD:
				return urlScheme + (useBackUpUrl ? overseasServerIp : defaultHost) + "/common_dump.php" + "?app_name=" + appPackageName + "&lang=en" + "&type=anr";
			default:
				return null;
		}
	}
}
