/*
 * Installs a process-wide uncaught-exception handler that turns crashes, and a sampled share of
 * ANRs, into text reports on disk. It then pings a report server, starts uploads, and finally
 * either kills the process or hands the crash to the previous default handler. A BaseDependence
 * must be passed to initCrashHandler before getInstance or register, because the constructor and
 * most methods read it for paths, device facts and callbacks. register captures version data,
 * replaces the default handler and hooks the ANR monitor. uncaughtException builds the report
 * through saveCrashLog, which also sets the static dumpKey that saveLog, reportCrash, the feedback
 * step and the crash listener read afterwards. Output folders are trimmed as files are written.
 */
package com.alterel.base.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.base.crash.util.debug.AnrListener;
import com.alterel.base.crash.util.debug.AppLogger;
import com.alterel.base.crash.util.debug.CrashAnrMonitor;
import com.alterel.base.crash.util.debug.DebugUtil;
import com.alterel.base.crash.util.inter.CrashListener;
import com.alterel.base.crash.util.signature.SignatureUtils;
import com.alterel.base.crash.util.storage.StorageInfo;
import com.alterel.base.crash.util.storage.StorageUtils;
import com.alterel.base.crash.util.system.ConflictCommons;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * Singleton whose state is almost all static: register fills it once, and the crash and ANR paths
 * read it. Only handleUncaught and lastStackTrace belong to the instance.
 */
public class MyCrashHandler implements UncaughtExceptionHandler {

    /**
     * Supplies paths, device data and callbacks. It is null until initCrashHandler runs, and
     * getInstance fails while it stays null.
     */
    static BaseDependence dependence;

    private static MyCrashHandler instance;
    /**
     * The handler that was installed before register replaced it. uncaughtException forwards
     * crashes without feedback to it, and skips that step when it was null.
     */
    private static UncaughtExceptionHandler defaultHandler;

    /**
     * Set on the first register call, so later calls only re-init the classifier and return.
     */
    private static boolean initialized;
    /**
     * ApplicationInfo flags, 0 until register reads them. isDebugBuild and the debug= line both
     * test the debuggable bit here.
     */
    private static int appFlags;
    private static String versionName;
    private static String codeVersion;
    private static String androidId;
    /**
     * Holds "101" right after register, then the background task replaces it with the dependence's
     * channel, or with "" on failure.
     */
    static String channelId;

    /**
     * Key of the latest crash. It is "0" until saveCrashLog first runs, then the generated key, or
     * "1000" when generation throws. Temp log names and the server ping read it, so an ANR log
     * saved after a crash carries that crash's key.
     */
    private static String dumpKey = "0";
    /**
     * Flags for the lazily built folder paths. Once set, a later change to the dependence's save
     * path is not picked up.
     */
    private static boolean dumpDirReady;
    private static boolean tempDirReady;
    private static String dumpDir;
    private static String tempDir;

    /**
     * Cached on the first device-info build; it becomes "-1" when the dependence throws.
     */
    private static String sqliteVersion;

    /**
     * 10 * 60 * 1000 = 600000 ms, the minimum gap between two crash feedback calls.
     */
    private static int feedbackIntervalMs=10*60*1000;

    /**
     * The suffix is appended directly, so the save path must end with a separator for these to be
     * subfolders. Unlike getDumpDir, these paths are rebuilt on every call.
     */
    static String getMinidumpDir(){
        return dependence.getFileSavePath() + "minidump/";
    }

    static String getAnrDir(){
        return dependence.getFileSavePath() + "anr/";
    }

    static String getAnrLogsDir(){
        return dependence.getFileSavePath()+"app_anrlogs/";
    }



    /**
     * Computes the path on the first call and returns the cached string after that; getTempDir
     * does the same for temp/.
     */
    String getDumpDir(){
        if (!dumpDirReady){
            dumpDir = dependence.getFileSavePath() + "dump/";
            dumpDirReady = true;
        }
        return dumpDir;
    }

    String getTempDir(){
        if (!tempDirReady){
            tempDir = dependence.getFileSavePath() + "temp/";
            tempDirReady = true;
        }
        return tempDir;
    }

    /**
     * Synchronized so two threads cannot each build an instance. It throws through the constructor
     * while no dependence is set.
     */
    public static synchronized MyCrashHandler getInstance(){
        if (instance == null){
            instance = new MyCrashHandler();
        }
        return instance;
    }

    private MyCrashHandler(){
        if (dependence == null){
            throw new RuntimeException("call initCrashHandler(BaseDependence dependence) first !!");
        }
    }

    /**
     * Must run before getInstance. Calling it again swaps the dependence for all later static
     * reads.
     */
    public static void initCrashHandler(BaseDependence baseDependence) {
        dependence = baseDependence;
    }

    public static BaseDependence getBaseDependence(){
        if (dependence == null){
            throw new RuntimeException("call initCrashHandler(BaseDependence dependence) first !!");
        }
        return dependence;
    }

    /**
     * The classifier is initialised on every call, but everything after the initialized check runs
     * once per process, even if that first run failed partway.
     */
    public void register(Context context) {
        CrashClassifier.init(context);

        if (initialized){
            return;
        }

        initialized = true;
        codeVersion = "";
        versionName = "";
        appFlags = 0;
        try {
            // The background task may still be running when a crash arrives, so a report written
            // early can show "101" as the channel.
            channelId = "101";
            //启动异步构建信息
            new AsyncTask<Void,Void,Void>(){
                protected Void doInBackground(Void... params) {
                    try {
                        channelId = dependence.getChannelIdString();
                        initAndroidId();
                    } catch (Exception e) {
                        channelId = "";
                    }
                    return null;
                }
            }.execute();

            // The previous handler is saved before this one is installed, so uncaughtException can
            // chain to it.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);

            // If either version call throws, the catch clears both versions and the channel. The
            // handler stays installed because it was set first.
            versionName = dependence.getVersionName(context);
            codeVersion = String.valueOf(dependence.getVersionCode(context));

            ApplicationInfo appInfo = context.getApplicationInfo();
            if (null!=appInfo){
                appFlags = appInfo.flags;
            }
        } catch (Exception e) {
            codeVersion = "";
            versionName = "";
            channelId = "";
        }

        // Set outside the try, so the ANR hook is installed even when the version lookups failed.
        CrashAnrMonitor.getInstance().setAnrListener(new AnrListener() {
            @Override
            public void onAnr(String text, long timestamp) {
                // nextInt(100) yields 0 to 99, so the values 0 to 4 keep about 5 percent of ANRs;
                // self-debug keeps all of them.
                if (new Random().nextInt(100) < 5 || DebugUtil.isSelfDebug) {
                    String log = saveAnrLog(text, timestamp);
                    saveLog("anr", log);
                }
            }
        });
    }

    /**
     * 保存捕获到的anr讯息到本地文件
     */
    private String saveAnrLog(String text,long timestamp) {
        // Returns the device info plus ANR text that was written, or "" if opening the file failed
        // first. saveLog stores this string as a temp copy.
        String s = "";
        try {
            // Existing anr_ files are trimmed to three before the new one is added, so the folder
            // holds at most four right after a write.
            File[] files = listFilesWithPrefix(getAnrDir(), "anr_");
            trimFiles(false, files);

            // anr_versioname_20120101_120101_timestamp.txt
            String timeStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File dir = new File(getAnrDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name is built from anr_, the version, the local time as yyyyMMdd_HHmmss, and the
            // monitor's timestamp.
            File anrLog = new File(getAnrDir(),
                    "anr_" + versionName + "_" + timeStr + "_" + timestamp + ".txt");
            FileWriter printWriter = new FileWriter(anrLog);
            s = buildDeviceInfo();
            s += "\n\n";
            s += text;
            printWriter.write(s);
            printWriter.close();
        } catch (Exception e1) {
            Log.getStackTraceString(e1);
        }

        // This second roll only happens after the first one passed, so outside self-debug an ANR
        // starts an upload in about 5% of 5%, that is 0.25 percent of cases.
        if (new Random().nextInt(100) < 5 || DebugUtil.isSelfDebug) {
            CrashReportService.startUpload();
        }
        return s;
    }

    /**
     * 删除一些文件,使保留的文件数量不超过3个
     */
    void trimFiles(boolean deleteAll, File[] files) {
        // Nothing to do when the listing found no folder or no matching file.
        if (files == null){
            return;
        }
        if (deleteAll) {
            for (int i = 0; i < files.length; i++){
                files[i].delete();
            }
        }else if (files.length > 3) {
            // Sorts ascending by name in place, which reverses listFilesWithPrefix's descending
            // order, so the smallest names come first and are deleted. With five files, indices 0
            // and 1 go and three remain.
            Arrays.sort(files, new Comparator<Object>(){
                public int compare(Object f1, Object f2) {
                    return ((File)f1).getName().compareTo(((File)f2).getName());
                }});
            for (int i = 0; i < files.length - 3; i++){
                files[i].delete();
            }
        }
    }

    /**
     * Returns slash-separated PSS figures from Debug.MemoryInfo, then the VM's max heap in bytes,
     * then the private otherStats array joined by commas.
     */
    static String getMemoryInfo(){
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        String info = memInfo.getTotalPss()+"/"
                +memInfo.dalvikPss+"/"
                +memInfo.nativePss+"/"
                +memInfo.otherPss+"/"
                +Runtime.getRuntime().maxMemory();

        StringBuffer sOtherStats = new StringBuffer(128);
        try {
            // otherStats is read by reflection. If the field is missing or unreadable, the catch
            // leaves the list empty and the result ends in a bare slash.
            Field otherStats = memInfo.getClass().getDeclaredField("otherStats");
            otherStats.setAccessible(true);
            int[] stats = (int[])otherStats.get(memInfo);
            if(stats != null && stats.length > 0){
                for(int i = 0; i < stats.length; i++){
                    sOtherStats.append(stats[i]);
                    if(i < stats.length - 1){
                        sOtherStats.append(',');
                    }
                }
            }
        } catch (Exception e) {
        }
        info += "/" + sOtherStats.toString();
        return info;
    }

    /**
     * Counts the entries under /proc/self/fd. It returns 0 when that path is missing, -2 when it
     * is not a folder, and -1 when anything throws, a null listing included.
     */
    private static int countOpenFds(){
        int n;
        try {
            File file = new File("/proc/self/fd");
            if(file.exists()){
                if(file.isDirectory()){
                    n = file.listFiles().length;
                }else{
                    n = -2;
                }
            }else{
                n = 0;
            }
            return n;
        } catch (Exception e) {
            n = -1;
        }
        return n;
    }

    /**
     * Does at most one successful lookup. A failure stores "", which is non-null, so the lookup is
     * not retried either.
     */
    final void initAndroidId() {
        try {
            if (androidId == null){
                androidId = dependence.getAndroidID(dependence.getContext());
            }
        } catch (Exception e) {
            androidId = "";
        }
    }

    /**
     * Catches Throwable, not just Exception, so errors raised by the dependence also end as "-1".
     */
    private void initSqliteVersion() {
        if (sqliteVersion == null) {
            try {
                sqliteVersion = dependence.getSQLiteDatabaseVersion();
            } catch (Throwable e) {
                sqliteVersion = "-1";
            }
        }
    }

    /**
     * Builds the key=value header that crash and ANR reports share.
     */
    private String buildDeviceInfo() {
        try {
            // rootver counts how many of the two root checks pass, 0 to 2, and is shown as Root=.
            int rootver = 0;
            if (dependence.isMobileRoot())  rootver++;
            if (dependence.checkRoot())     rootver++;

            Context applicationContext = dependence.getContext().getApplicationContext();
            StorageInfo si = StorageUtils.getDataStorageInfo();
            String dataStorageInfo = "";
            // Shown as available/total bytes, or empty when no storage info comes back.
            if (si != null) dataStorageInfo = si.availableBytes + "/" + si.totalBytes;

            // Fills aid and sqlite_ver even when the background task in register has not run yet.
            initAndroidId();
            initSqliteVersion();

            StringBuilder builder = new StringBuilder();
            builder.append("-----infromation----\n");
            builder.append("me=").append(versionName)
            .append("\n").append("codeme=").append(codeVersion)
            .append("\n").append("appflags=").append(String.valueOf(appFlags))
            .append("\n").append("debug=").append(String.valueOf((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0))
            .append("\n").append("imei=").append(androidId)
            .append("\n").append("aid=").append(androidId)
            .append("\n").append("board=").append(SystemProperties.get("ro.product.board","unknown"))
            .append("\n").append("bootloader=").append(SystemProperties.get("ro.bootloader","unknown"))
            .append("\n").append("brand=").append(SystemProperties.get("ro.product.brand","unknown"))
            .append("\n").append("cpu_abi=").append(SystemProperties.get("ro.product.cpu.abi","unknown"))
            .append("\n").append("cpu_abi2=").append(SystemProperties.get("ro.product.cpu.abi2","unknown"))
            .append("\n").append("device=").append(SystemProperties.get("ro.product.device","unknown"))
            .append("\n").append("display=").append(SystemProperties.get("ro.build.display.id","unknown"))
            .append("\n").append("fingerprint=").append(SystemProperties.get("ro.build.fingerprint","unknown"))
            .append("\n").append("hardware=").append(SystemProperties.get("ro.hardware","unknown"))
            .append("\n").append("host=").append(SystemProperties.get("ro.build.host","unknown"))
            .append("\n").append("id=").append(SystemProperties.get("ro.build.id","unknown"))
            .append("\n").append("manufacturer=").append(SystemProperties.get("ro.product.manufacturer","unknown"))
            .append("\n").append("model=").append(SystemProperties.get("ro.product.model","unknown"))
            .append("\n").append("product=").append(SystemProperties.get("ro.product.name","unknown"))
            .append("\n").append("radio=").append(SystemProperties.get("gsm.version.baseband","unknown"))
            .append("\n").append("tags=").append(SystemProperties.get("ro.build.tags","unknown"))
            .append("\n").append("type=").append(SystemProperties.get("ro.build.type","unknown"))
            .append("\n").append("user=").append(SystemProperties.get("ro.build.user","unknown"))
            .append("\n").append("codename=").append(SystemProperties.get("ro.build.version.codename","unknown"))
            .append("\n").append("incremental=").append(SystemProperties.get("ro.build.version.incremental","unknown"))
            .append("\n").append("release=").append(SystemProperties.get("ro.build.version.release","unknown"))
            .append("\n").append("sdk=").append(SystemProperties.get("ro.build.version.sdk","unknown"))
            .append("\n").append("language=").append(Locale.getDefault().getLanguage())
            .append("\n").append("channel=").append(channelId)
            .append("\n").append("actnumber=").append(dependence.GetActivityNumber())
            .append("\n").append("foregact=").append(dependence.GetForegroundActName())
            .append("\n").append("meminfo=").append(getMemoryInfo())
            .append("\n").append("nativefd=").append(countOpenFds())
            .append("\n").append("runtime=").append(System.currentTimeMillis() - dependence.GetAppStartTime())
            .append("\n").append("Launcher=").append(dependence.getCurrentLaucherName(applicationContext))
            .append("\n").append("Root=").append(Integer.toString(rootver))
            .append("\n").append("storage=").append(dataStorageInfo)
            .append("\n").append("procname=").append(dependence.GetProcName())
            .append("\n").append("msver=").append(Integer.toString(dependence.getDataVersionInt()))
            .append("\n").append("sqlite_ver=").append(sqliteVersion)
            .append("\n").append("crashsdkcode=").append(CrashHandlerSDK.INSTANCE.getCrashSdkCode())
            .append("\n").append("crashsdkuptime=").append(System.currentTimeMillis())
            .append("\n").append("prodid=").append(ConflictCommons.PRODUCT_ID)
            .append("\n").append("dexnum=").append(StackTraceFormatter.dexVersion+"/"+StackTraceFormatter.dexCount+"/"+StackTraceFormatter.dexSize)
            .append("\n").append("crash_ext1=").append(CrashHandlerSDK.INSTANCE.getCrashExt1())
            .append("\n").append("crash_ext2=").append(CrashHandlerSDK.INSTANCE.getCrashExt2());

            // Only a two-element signature result adds a line, and only its second element is
            // appended.
            SignatureUtils signatureUtils = new SignatureUtils();
            String[] signatures = signatureUtils.getPackageSignatures(applicationContext.getPackageName());
            if (signatures != null && signatures.length == 2) {
                builder.append("\n" + signatures[1]);
            }
            return builder.toString();
        } catch (Throwable e) {
            // Any failure, an unset data version's Error too, replaces the whole block with a
            // marker and the exception text. No partial device info is kept.
            return "\n\n-----------------获取设备信息异常----------------\n " + e.toString() + "\n\n";
        }
    }

    /**
     * Runs logcat with the given arguments, writing into a temp file in the cache folder, then
     * returns its last lines, each prefixed with a tab. If exec throws an IOException it is
     * swallowed, the later read of the absent file throws to the outer catch, and the result is
     * "".
     */
    private String readLogcat(String logtype) {
        StringBuilder sb = new StringBuilder();
        ArrayList<String> logs = new ArrayList<String>();
        try {
            Context c = dependence.getContext().getApplicationContext();
            File dir = c.getCacheDir();
            File log = new File(dir,"logcat_txt.temp");
            // A leftover file from an earlier run is removed first, so the read starts from this
            // run's output.
            if (log.exists()){
                log.delete();
            }
            try {
                Process process = Runtime.getRuntime().exec("logcat " + logtype + " -f " + log.getAbsolutePath());
                // Waits for logcat to exit; with -d it dumps the buffer and exits instead of
                // streaming.
                process.waitFor();
                process.destroy();
            }catch (IOException e){
            }
            BufferedReader reader = new BufferedReader(new FileReader(log));
            String t;
            while ((t = reader.readLine()) != null){
                // The size check runs before add, so up to 301 lines are kept: of 600 lines read,
                // the last 301 remain.
                if (logs.size()>300){
                    logs.remove(0);
                }
                logs.add(t);
            }
            reader.close();
            log.delete();
            for (String t1: logs){
                sb.append("\t" + t1 + "\n");
            }
        }catch (Throwable e) {
        }
        return sb.toString();
    }

    private String readLogs() {
        Context c = dependence.getContext().getApplicationContext();
        // Without READ_LOGS granted, a fixed marker replaces the log text.
        if (c.checkCallingOrSelfPermission(android.Manifest.permission.READ_LOGS)
                == PackageManager.PERMISSION_GRANTED) {
            // -t 600 limits each buffer to its latest 600 lines before readLogcat trims further.
            return "****** MAIN LOG ******\n" + readLogcat("-d -v threadtime -b main -t 600")
                    + "\n\n" + "****** SYSTEM LOG ******" + readLogcat("-d -v threadtime -b system -t 600");
        }
        return " UNABLE READ LOGCAT MESSAGE ";
    }

    /**
     * 保存捕获到的异常讯息到本地文件
     */
    private String saveCrashLog(final Throwable throwable,final String attachinfo) {
        // Writes the crash file and returns text that mirrors what was written. uncaughtException
        // reuses it for the temp copy, the feedback call and the listener.
        String s = "";
        try {
            // Crash files are trimmed to three before writing. getInstance() is the same
            // singleton, so this is the same dump folder.
            File[] files = listFilesWithPrefix(getInstance().getDumpDir(), "crash_");
            trimFiles(false, files);

            //根据不同类型的crash计算出不同的dump key
            try{
                // Sets the static dumpKey, which names this file and is read later by saveLog,
                // reportCrash and the feedback step.
                dumpKey = DumpKeyGenerator.generate(throwable);
                DebugUtil.d("new mDumpKey=="+dumpKey);
            }catch (Exception e) {
                dumpKey = "1000";
            }

            // crash_versioname_20120101_120101_dumpkey.txt
            String timeStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            File dir = new File(getDumpDir());
            if(!dir.exists()){
                dir.mkdirs();
            }
            // The name is crash_, the version, the local time and the dump key; for example it
            // ends in _1000.txt when key generation failed.
            File crashLog = new File(getDumpDir()
                    + "crash_" + versionName + "_" + timeStr + "_"+dumpKey+".txt");
            FileWriter printWriter = new FileWriter(crashLog);

            Throwable t = throwable;

            //设备信息
            s = buildDeviceInfo();

            //异常信息
            s += "\n\n----exception localized message----\n";
            String msg = t.getLocalizedMessage();
            if (msg != null){
                s += msg;
            }
            s += "\n\n----exception stack trace----\n";
            // Dex details are added to the header only for throwables the classifier selects.
            if (CrashClassifier.needsDexInfo(t)){
                s+= StackTraceFormatter.getDexInfo(dependence.getContext().getApplicationContext()) +"\n";
            }
            // The header goes to the file first. Stack traces follow through the PrintWriter
            // wrapped around the same FileWriter.
            printWriter.write(s);
            PrintWriter printWriterp = new PrintWriter(printWriter);
            // Each throwable in the cause chain is printed. printStackTrace already includes a
            // Caused by section, so a cause's trace appears inside its parent's output and again
            // on its own iteration.
            while(t != null) {
                t.printStackTrace(printWriterp);
                ByteArrayOutputStream stackBAOS = new ByteArrayOutputStream();
                PrintWriter stackPW = new PrintWriter(stackBAOS);
                t.printStackTrace(stackPW);
                stackPW.flush();
                // Overwritten on each iteration, so after the loop it holds the innermost cause's
                // trace.
                lastStackTrace = new String(stackBAOS.toByteArray());
                s += lastStackTrace;
                s += "\n";

                t = t.getCause();
            }

            //dumpkey
            String keyInfo = "-----dumpkey----";
            // The dumpkey section follows the traces in both the file and the returned string.
            printWriter.write(keyInfo);
            s += keyInfo;
            keyInfo = "\ndumpkey="+dumpKey+"\n\n";
            s+=keyInfo;
            printWriter.write(keyInfo);
            if (DebugUtil.isSelfDebug){
                DebugUtil.d("dumpkey : write mDumpKey=="+dumpKey);
            }

            //附加信息
            if(!TextUtils.isEmpty(attachinfo)){
                // Attach info, either all-thread stacks or logcat text, goes last and only when it
                // is non-empty.
                keyInfo = "\n\n----attachinfo----\n" + attachinfo;
                s+=keyInfo;
                printWriter.write(keyInfo);
            }

            // Closing the wrapper closes the FileWriter too; the second close then has no further
            // effect.
            printWriterp.close();
            printWriter.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }


    /**
     * 临时保存日志记录
     */
    final void saveLog(String type , String text) {
        // Keeps a timestamped copy in temp/, named time_type_version_dumpKey.txt. For anr entries,
        // dumpKey is whatever the last crash set, or "0".
        String timeStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File dir = new File(getTempDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tempCrashLog = new File(getTempDir() + timeStr +"_" + type + "_" + versionName + "_"+dumpKey +".txt");
        // Trims before writing: one oldest file is removed when more than ten are present. With
        // eleven existing files, one goes and the new write brings the count back to eleven.
        trimOldFiles(tempCrashLog);
        writeFile(tempCrashLog, text);
    }

    /**
     * 获取临时保存的日志记录文件
     */
    public File[] getTempLogs() {
        // May include any file in temp/, not only those that saveLog wrote.
        File dir = new File(getTempDir());
        if (dir.exists()) {
            return dir.listFiles();
        } else {
            return new File[0];
        }
    }

    /**
     * Deletes the oldest file in the folder of {@code lastFile} when it holds
     * more than 10 files.
     */
    private int trimOldFiles(File lastFile) {
        // Counts every file in the folder, whatever its name, and deletes at most one per call:
        // the one with the smallest lastModified.
        File folder = lastFile.getParentFile();
        if ((folder != null) && folder.canWrite()) {
            File[] files = folder.listFiles();
            if (files.length > 10) {
                File oldestFile = files[0];
                long oldestFileAge = files[0].lastModified();
                for (int i = 1; i < files.length; i++) {
                    if (files[i].lastModified() < oldestFileAge) {
                        oldestFileAge = files[i].lastModified();
                        oldestFile = files[i];
                    }
                }
                oldestFile.delete();
            }
        }
        return 0;
    }

    /**
     * Only IOException is caught. On it the stack trace is printed and the writer is closed if it
     * was opened.
     */
    private void writeFile(File logFile, String message) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(logFile);
            writer.write(message);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * False until register has read the flags, since appFlags starts at 0.
     */
    boolean isDebugBuild(){
        return 0!=(appFlags& ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Returns the matching files sorted by name, descending, or null when the folder is missing or
     * nothing matches. trimFiles accepts that null.
     */
    File[] listFilesWithPrefix(String dirPath, final String prefix) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            String[] filenames = dir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith(prefix);
                }
            });
            if (filenames == null || filenames.length == 0) {
                return null;
            }


            // descending by name
            Arrays.sort(filenames, new Comparator<Object>(){
                public int compare(Object f1, Object f2) {
                    return ((String)f2).compareTo((String)f1);
                }});
            File[] result = new File[filenames.length];
            for (int filenameIdx = 0; filenameIdx < filenames.length; filenameIdx++) {
                String filename = filenames[filenameIdx];
                // Paths are rebuilt from the given dirPath, with a separator added when it is
                // missing.
                File file = new File(withTrailingSeparator(dirPath) + filename);
                result[filenameIdx] = file;
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Examples: "/data/dump" gives "/data/dump/", "/data/dump/" is returned as is, and null or ""
     * gives the separator alone.
     */
    private String withTrailingSeparator(String dirPath) {
        if (dirPath != null && dirPath.length() > 0) {
            return dirPath.charAt(dirPath.length() - 1) == File.separatorChar ? dirPath
                    : dirPath + File.separatorChar;
        } else {
            return File.separator;
        }
    }

    /**
     * Builds the ping URL from the arguments in a fixed order, appending each value as given.
     */
    void reportToServer(String host, String keys, String prodid, String pkgname, String osVersion, String processName, String appVersion, String uid,String product_ver){
        StringBuilder builder = new StringBuilder();
        builder.append(host)
               .append("?ver=1.6&upflag=0")
               .append("&dumpkey=").append(keys)
               .append("&prod_id=").append(prodid)
               .append("&mdl_file_name=").append(pkgname)
               .append("&mdl_ver=").append(osVersion)
               .append("&proc_name=").append(processName)
               .append("&proc_ver=").append(appVersion)
               .append("&uuid=").append(uid)
               .append("&product_ver=").append(product_ver);
        String forcrc = builder.toString();
        // The CRC32 covers the query plus a fixed suffix that is not sent; only the decimal
        // checksum goes out as calc. getBytes uses the platform's default charset.
        String calculate = forcrc+"&calc=acme";
        CRC32 crc32 = new CRC32();
        crc32.update(calculate.getBytes());
        // getValue returns an unsigned 32-bit value in a long, so the text ranges from 0 to
        // 4294967295.
        String checksum = Long.toString(crc32.getValue());
        CrashReportService.startReport(builder.append("&calc=").append(checksum).toString());
    }

    /**
     * Maps device state onto the query. The crash key becomes prod_id, the package name
     * mdl_file_name, SDK_INT mdl_ver, versionName proc_ver, the Android ID uuid, and the channel
     * product_ver.
     */
    void reportCrash(){
        initAndroidId();
        // The system property "crash.server" (host:port) points the ping at that server, over HTTP.
        String host = System.getProperty("crash.server") == null ? "https://sad.example/api/index"
                : "http://" + System.getProperty("crash.server") + "/api/index";
        try {
            reportToServer(host,
                    dumpKey,
                    dependence.getCrashKey(),
                    dependence.getPkgName(dependence.getContext().getApplicationContext()),
                    String.valueOf(Build.VERSION.SDK_INT),
                    dependence.GetProcName(),
                    versionName,
                    androidId,
                    dependence.getChannelIdString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-instance flag. While it is false, uncaughtException only writes the reports and starts
     * the upload; it skips the log trace, database clearing, server ping, feedback, and the final
     * kill or chaining.
     */
    private boolean handleUncaught = true;

    /**
     * Reports a caught throwable as if it were uncaught, wrapped in a RuntimeException whose cause
     * is the original. It uses the current handleUncaught, normally true, so the full path,
     * including kill or chaining, can run.
     */
    public void throwOne(Throwable throwable) {
        Throwable runtimeThrowable = new RuntimeException(throwable);
        getInstance().uncaughtException(Thread.currentThread(), runtimeThrowable);
    }
    /**捕获异常**/
    public void throwOne(Throwable throwable, boolean handle) {
        // The flag is true again before the optional rethrow. With handle true the full path runs
        // first and the wrapper is thrown if that path returns; with false the call returns
        // normally.
        handleUncaught = handle;
        Throwable runtimeThrowable = new RuntimeException(throwable);
        getInstance().uncaughtException(Thread.currentThread(), runtimeThrowable);
        handleUncaught = true;
        if (handle){
            throw (RuntimeException)runtimeThrowable;
        }
    }

    /**
     * Set by saveCrashLog to the last trace it printed.
     */
    private String lastStackTrace;

    /**
     * Writes the trace to AppLogger under UNEXC, only in the UI process and only when
     * handleUncaught is set. It generates its own key locally and leaves the static dumpKey
     * untouched.
     */
    private void logUncaught(Thread thread, Throwable throwable){
        if (thread==null||throwable==null||(!dependence.IsUIProcess())||(!handleUncaught)){
            return;
        }
        try {
            String dumpKey = "1000";
            try{
                dumpKey = DumpKeyGenerator.generate(throwable);
            }catch (Exception e) {
            }
            AppLogger.log("UNEXC", "===== uncaughtException.TraceBegin:" + thread.toString()
                    + " Msg:" + throwable.getMessage()
                    + " DumpKey:" + dumpKey
                    + "=====");
            Throwable t = throwable;
            while (t!=null){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(baos);
                t.printStackTrace(pw);
                pw.flush();
                AppLogger.log("UNEXC", new String( baos.toByteArray()));
                t = t.getCause();
            }
        } catch (Throwable e) {
        }finally{
            // The end marker is logged in finally, so it follows the begin marker even when
            // tracing failed.
            AppLogger.log("UNEXC", "===== uncaughtException.TraceEnd:" + thread.toString() + " =====");
        }
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringBuilder b= new StringBuilder();
        b.append("crash!! ");
        b.append(dependence.getCrashKey());


        logUncaught(thread, throwable);

        dependence.saveRecentCrashTime(System.currentTimeMillis());

        String attachinfo = "";
        boolean feedbacked = false;

        try {
            // The classifier chooses the attach info: the stacks of all live threads, or logcat
            // text. Any failure leaves it empty or partial.
            if(CrashClassifier.needsAllThreadStacks(throwable)){
                Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
                attachinfo += "\n";
                for(Map.Entry<Thread, StackTraceElement[]> e:stacks.entrySet()){
                    attachinfo += e.getKey().toString() + "\n";
                    StackTraceElement[] stes = e.getValue();
                    for(StackTraceElement s:stes){
                        attachinfo += "\t" +s.toString()+ "\n";
                    }
                }
            }else if(CrashClassifier.needsLogcat(throwable)){
                attachinfo = readLogs();
            }
        }catch (Throwable t){}

        // Must run before the steps below, because it sets the static dumpKey that saveLog,
        // reportCrash, feedback and the listener read.
        String report = saveCrashLog(throwable,attachinfo);
        saveLog("crash",report);

        if (handleUncaught){
            clearDatabases();
        }

        // The ping and upload run only for non-debuggable builds, unless self-debug is on. The
        // ping also needs handleUncaught, while the upload starts either way.
        if (!isDebugBuild() || DebugUtil.isSelfDebug){
            if (handleUncaught){
                reportCrash();
            }
            CrashReportService.startUpload();
        }

        if (handleUncaught) {
            try {
                // One fixed dump key counts as already fed back: no feedback call is made, and the
                // process is killed below instead of chaining.
                if(!TextUtils.isEmpty(dumpKey) && "3992010516".equals(dumpKey)  ){
                    feedbacked = true;
                } else {
                    long cur = System.currentTimeMillis();
                    long lastFeedbackTime = dependence.getLastCrashFeedbackTime();
                    long feedbackUseDuration = cur - lastFeedbackTime;
                    // Rate limit example: with the last feedback at t, nothing is sent at t +
                    // 400000 ms. At t + 700000 ms, which is over 600000, the dependence is called
                    // and the time is stored whatever it returned.
                    if (feedbackUseDuration > feedbackIntervalMs) {
                        feedbacked = dependence.onCrashFeedback(dependence.getContext().getApplicationContext(), report, dumpKey);
                        dependence.setLastCrashFeedbackTime(cur);
                    }
                }
            }catch (Exception e){
                // A failing feedback call counts as not fed back, so the crash is chained to the
                // previous handler.
                feedbacked = false;
            }
        }

        CrashListener crashListener= CrashHandlerSDK.INSTANCE.getCrashListener();
        if (null!=crashListener){
            // Keeps the last five entries: with eight entries the loop runs three times, removing
            // index 0 each time. The listener fires only when the current dumpKey is in the list.
            List<String> dempKeyList= CrashHandlerSDK.INSTANCE.getDempKeyList();
            if(dempKeyList!=null){
                int size=dempKeyList.size();
                if(size>5){
                    for(int i=5;i<size;i++){
                        dempKeyList.remove(0);
                    }
                }
                if(dempKeyList.contains(dumpKey)){
                    crashListener.onCrash(dumpKey,throwable,report);
                }
            }
        }

        // onFinishReport runs first. A successful feedback then kills the process; otherwise the
        // previous default handler gets the original thread and throwable.
        if (handleUncaught) {
            dependence.onFinishReport();
            if (feedbacked) {
                dependence.killMyself();
            } else if (defaultHandler != null && thread != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * Runs only while handleUncaught is set; the dependence decides which files go.
     */
    private void clearDatabases() {
        dependence.clearDbFiles();
    }

    public void showLastLogs(){
        LogActivity.start(dependence.getContext());
    }

}
