/*
 * Implements BaseDependence for the standalone SDK, answering the crash handler's queries from
 * settings on CrashHandlerSDK.INSTANCE and counters in CrashPreferences. Required settings
 * (channel id, crash key, data version) throw when unset. Optional ones (save path, log names,
 * version code) fall back to defaults. Hooks the SDK does not need return fixed values or do
 * nothing. The network gate always allows access, so DumpUploader's Wi-Fi check depends only on
 * the Wi-Fi state.
 */
package com.alterel.base.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

final class SdkDependence extends BaseDependence {
	
	/**
	 * Stored on construction; the getters below read CrashHandlerSDK.INSTANCE directly instead.
	 */
	final CrashHandlerSDK sdk;
    public SdkDependence(CrashHandlerSDK sdk, Context appCtx){
    	this.sdk = sdk;
    	// Keeps the application context, so this object does not hold the possibly shorter-lived
    	// context it was given.
    	appContext = appCtx.getApplicationContext();
    }
	/**
	 * The null initializer runs before the constructor body despite its position in the source, so
	 * the assignment in the constructor is kept.
	 */
	Context appContext = null;
	@Override
	public final Context getContext() {
		return appContext;
	}

	/**
	 * The fixed answers from here through GetForegroundActName report no root check, no activity
	 * count and no foreground activity name.
	 */
	@Override
	public final boolean checkRoot() {
		return false;
	}

	@Override
	@Deprecated
	public final boolean IsServiceProcess() {
		return true;
	}

	@Override
	public final String getVIP_Assert() {
		return "";
	}

	@Override
	public final int GetActivityNumber() {
		return 0;
	}

	@Override
	public final String GetForegroundActName() {
		return "";
	}

	@Override
	public final String getChannelIdString() {
		// Throws a RuntimeException when the channel id was never set, so callers fail at once
		// instead of reporting without it.
		if(CrashHandlerSDK.INSTANCE.channelIdString==null)
			throw new RuntimeException("\n call CrashHandlerSDK.INSTANCE.setChannelIdString() to set ChannelId!!");
		return CrashHandlerSDK.INSTANCE.channelIdString;
	}
	
	@Override
	public final boolean isMobileRoot() {
		return CrashHandlerSDK.INSTANCE.mobileRoot;
	}

	@Override
	public final String getCrashKey() {
		// Throws an Error, not an Exception, so catch (Exception) blocks do not swallow a missing
		// crash key.
		if(TextUtils.isEmpty(CrashHandlerSDK.INSTANCE.crashId))
			throw new Error("\n call CrashHandlerSDK.INSTANCE.setCrashKey() to set CrashId!!");
		return CrashHandlerSDK.INSTANCE.crashId;
	}

	@Override
	public final String GetProcName() {
		return CrashHandlerSDK.INSTANCE.procName;
	}

	@Override
	public final boolean IsUIProcess() {
		return CrashHandlerSDK.INSTANCE.uiProcess;
	}

	@Override
	public final String getFileSavePath() {
		// An empty setting falls back to a crash folder under the app's files directory, ending in
		// a separator.
		if(TextUtils.isEmpty(CrashHandlerSDK.INSTANCE.fileSavePath))
			return appContext.getFilesDir().getAbsolutePath()+File.separator+"crash"+File.separator;
		return CrashHandlerSDK.INSTANCE.fileSavePath;
	}

	@Override
	public final String getLogFileName() {
		if(TextUtils.isEmpty(CrashHandlerSDK.INSTANCE.logFileName))
			return "crash_demo";
		return CrashHandlerSDK.INSTANCE.logFileName;
	}

	@Override
	public final String getLogTagName() {
		if(TextUtils.isEmpty(CrashHandlerSDK.INSTANCE.logTagName))
			return "crash_demo_tag";
		return CrashHandlerSDK.INSTANCE.logTagName;
	}
	
	@Override
	@Deprecated
	public final String getDB_NAME_COMMON() {
		return "";
	}

	@Override
	public final void saveRecentCrashTime(long time) {
		com.alterel.base.crash.util.CrashPreferences.saveRecentCrashTime(time);
	}
	
	@Override
	public final boolean isHasGmail(Context context) {
		if(context == null) {
			return false;
		}
		// getPackageInfo throws when the named package is not installed, and any exception reads
		// as false.
		try {
			PackageManager pm = context.getPackageManager(); 
			pm.getPackageInfo("com.google.android.gm", PackageManager.GET_GIDS);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final boolean onCrashFeedback(Context context, String logContent, String logName) {
		return false;
	}

	@Override
	public final void killMyself() {	
	}

	@Override
	public final String getSQLiteDatabaseVersion() {
		return "3.0";
	}

	@Override
	public final long getLastCrashFeedbackTime() {
		return com.alterel.base.crash.util.CrashPreferences.getLastCrashFeedbackTime();
	}

	@Override
	public final void setLastCrashFeedbackTime(long time) {
		com.alterel.base.crash.util.CrashPreferences.setLastCrashFeedbackTime(time);
	}

	@Override
	public final int getLastBugFeedCount() {
		return com.alterel.base.crash.util.CrashPreferences.getLastBugFeedCount();
	}

	@Override
	public final long getLastBugFeedTime() {
		return com.alterel.base.crash.util.CrashPreferences.getLastBugFeedTime();
	}

	@Override
	public final void setLastBugFeedCount(int count) {
		com.alterel.base.crash.util.CrashPreferences.setLastBugFeedCount(count);
	}

	@Override
	public final void setLastBugFeedTime(long time) {
		com.alterel.base.crash.util.CrashPreferences.setLastBugFeedTime(time);
	}

	@Override
	public final void onFinishReport() {
		
	}

	@Override
	public final int getVERSION_CODE() {
		// -1 marks an unset version code and triggers the package manager lookup.
		if(CrashHandlerSDK.INSTANCE.versionCode == -1 ){
			return getVersionCode(appContext);
		}
		return CrashHandlerSDK.INSTANCE.versionCode;
	}

	@Override
	public final int getVersionCode(Context context) {
		// Only the package name of this ComponentName is used; a lookup failure returns -1.
		ComponentName com = new ComponentName(context, context.getClass()); 
        try { 
            PackageManager pm = context.getPackageManager(); 
            PackageInfo pi = pm.getPackageInfo(com.getPackageName(), 0); 
            return pi.versionCode;  
        } catch (Exception e) { 
            return -1;
        } 
	}


	@Override
	public final void reportProbeExpToInfoC(int errorCode, int category,
			String logContent) {
		Log.e("report", "reportProbeExpToInfoC:"+errorCode+":"+category+":\n"+logContent);
	}

	@Override
	public final long GetLastUpdateDbTime() {
		return com.alterel.base.crash.util.CrashPreferences.getLastUpdateDbTime();
	}

	@Override
	public final long GetAppStartTime() {
		return com.alterel.base.crash.util.CrashPreferences.getAppStartTime();
	}

	@Override
	public final boolean isAllowAccessNetwork(Context context) {
		return true;
	}

	@Override
	public final int getDataVersionInt() {
		// A negative data version means it was never set, and it throws an Error.
		if(CrashHandlerSDK.INSTANCE.dataVersionInt < 0 )
			throw new Error("\n call CrashHandlerSDK.INSTANCE.setDataVersionInt() to set dbVersion!!");
		return CrashHandlerSDK.INSTANCE.dataVersionInt;
	}
	
	@Override
	public final void clearDbFiles() {
		
	}

	@Override
	public final void onAppFinish() {
	}
}
