/*
 * Checks MyCrashHandler from start to end under Robolectric. It covers uncaught and caught crashes
 * saved as dump, temp and log files, the report ping sent through a service or a backup job, the
 * ANR watchdog, Wi-Fi-only dump uploads with their rate limits, and the screen that lists saved
 * logs. setUp swaps the handler's static defaultHandler for a collector that records into
 * handedOn, so "handing on" a crash can be asserted without ending the process. tearDown puts the
 * previous handler back, so each test starts with the same chain.
 */
package com.alterel.base.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.base.crash.util.CrashPreferences;
import com.alterel.base.crash.util.debug.AppLogger;
import com.alterel.base.crash.util.debug.DebugUtil;
import com.gallevio.photogrid.MainPage;
import com.photogrid.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.CrashServer;
import server.LocalServers;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private Application app;
    private Object previousHandler;
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // An installed package has its signing certificates; this test one has none until given.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        // What the handler hands crashes on to: on a device the platform's handler that ends the process.
        previousHandler = ReflectionHelpers.getStaticField(MyCrashHandler.class, "defaultHandler");
        // Records each throwable the handler passes on, in order. Tests compare handedOn with a
        // singleton list, so each crash must be handed on exactly once.
        ReflectionHelpers.setStaticField(MyCrashHandler.class, "defaultHandler",
                (UncaughtExceptionHandler) (thread, e) -> handedOn.add(e));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(MyCrashHandler.class, "defaultHandler", previousHandler);
    }

    @Test
    public void uncaughtCrashIsSavedLoggedPingedAndHandedOn() throws Exception {
        // Takes the server's ping count as a baseline, since the shared server may already hold
        // pings from other tests.
        CrashServer server = LocalServers.crash();
        int pings = server.pings.size();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Precondition: the app must already have installed this singleton as the process-wide
        // default handler, or the thread below would bypass it.
        assertSame(MyCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        IllegalStateException crash = new IllegalStateException("boom", new IOException("disk full"));
        // A real thread that throws lets the JVM route the crash through the default uncaught
        // handler. join waits until the handler has returned.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();

        assertEquals(Collections.singletonList(crash), handedOn);
        // Each saved file's name ends with the key made from the crash. withSuffix also asserts
        // that exactly one file matches.
        String key = DumpKeyGenerator.generate(crash);
        String text = read(withSuffix(MyCrashHandler.getInstance().getDumpDir(), "_" + key + ".txt"));
        // The dump holds a header marker, the msver field, the message, the cause chain and the
        // key itself.
        for (String part : new String[]{"-----infromation----", "msver=1", "boom", "java.io.IOException: disk full",
                "dumpkey=" + key}) {
            assertTrue(part, text.contains(part));
        }
        // A second copy goes to the temp dir, named with the crash tag, the app's version name and
        // the same key.
        assertTrue(read(withSuffix(MyCrashHandler.getInstance().getTempDir(), "_crash_" + versionName() + "_" + key + ".txt"))
                .contains("boom"));
        assertTrue(read(new File(AppLogger.logDir, "0.xlog")).contains("IllegalStateException: boom"));

        // The ping goes out through the service the handler started.
        Intent report;
        // Other services may have been started first, so the loop skips them until it reaches the
        // report service's action.
        do {
            report = shadowOf(app).getNextStartedService();
        } while (!"com.alterel.crash.report".equals(report.getAction()));
        // Robolectric records started services but does not run them, so the test creates the
        // service itself from the recorded intent.
        Robolectric.buildService(CrashReportService.class, report).create().startCommand(0, 1);
        assertTrue(LocalServers.waitFor(10, () -> server.pings.size() > pings));
        String ping = server.pings.get(server.pings.size() - 1);
        // The ping must identify the crash by its key and carry the app's package as both product
        // id and process name.
        assertTrue(ping, ping.contains("dumpkey=" + key) && ping.contains("prod_id=com.photogrid.lite")
                && ping.contains("proc_name=com.photogrid.lite"));
    }

    @Test
    public void crashFilesKeepTheThreeNewestOlderOnesAndThrowOneHandsOnOnlyWhenAsked() throws Exception {
        // Old crash_ files are cleared so the count below depends only on the four files created
        // here.
        File dir = new File(MyCrashHandler.getInstance().getDumpDir());
        dir.mkdirs();
        for (File f : files(dir, "crash_")) {
            f.delete();
        }
        // Four files for consecutive days. Sorting by name therefore puts day 1 first and day 4
        // last.
        for (int day = 1; day <= 4; day++) {
            new File(dir, "crash_" + versionName() + "_2020010" + day + "_000000_" + day + ".txt").createNewFile();
        }

        Exception caught = new Exception("caught");
        // Saving a fifth file trims the set to four: days 2 to 4 plus the new file, which sorts
        // last. With false, nothing is handed on.
        MyCrashHandler.getInstance().throwOne(caught, false);
        String[] names = dir.list((d, name) -> name.startsWith("crash_"));
        Arrays.sort(names);
        assertEquals(4, names.length);
        assertTrue(names[0].contains("_20200102_") && names[2].contains("_20200104_"));
        assertTrue(handedOn.isEmpty());

        try {
            // With true, the crash is wrapped in a RuntimeException whose cause is the original.
            // That same wrapper is handed on and then thrown to the caller.
            MyCrashHandler.getInstance().throwOne(caught, true);
            fail();
        } catch (RuntimeException e) {
            assertSame(caught, e.getCause());
            assertEquals(Collections.singletonList(e), handedOn);
        }
    }

    @Test
    public void unsetDataVersionStillSavesTheCrashAndHandsItOn() throws Exception {
        // -1 stands for an unset data version. The finally block restores 1 because
        // CrashHandlerSDK.INSTANCE is shared by every test.
        CrashHandlerSDK.INSTANCE.setDataVersionInt(-1);
        try {
            RuntimeException crash = new RuntimeException("no data version");
            // Called directly on this thread; it returns normally only because defaultHandler is
            // the collector from setUp.
            MyCrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), handedOn);
            String text = read(withSuffix(MyCrashHandler.getInstance().getDumpDir(), "_" + DumpKeyGenerator.generate(crash) + ".txt"));
            // The dump still gets written, with a note naming setDataVersionInt next to the crash
            // message.
            assertTrue(text.contains("setDataVersionInt") && text.contains("no data version"));
        } finally {
            CrashHandlerSDK.INSTANCE.setDataVersionInt(1);
        }
    }

    @Test
    public void crashFileGivesTheVersionCodeAsCodeVersion() throws Exception {
        RuntimeException crash = new RuntimeException("which code version");
        MyCrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        String text = read(withSuffix(MyCrashHandler.getInstance().getDumpDir(), "_" + DumpKeyGenerator.generate(crash) + ".txt"));
        int code = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Newlines on both sides make this match the whole codeme line, so it must hold exactly
        // the package's versionCode.
        assertTrue(text, text.contains("\ncodeme=" + code + "\n"));
    }

    @Test
    public void blockedMainThreadIsSavedAsAnr() throws Exception {
        DebugUtil.setDebug(true); // keeps every ANR, not one in twenty
        try {
            ShadowLooper.idleMainLooper();
            // This thread is the main looper's and does not run it while it waits here.
            File dir = new File(MyCrashHandler.getAnrDir());
            // Polls while the main looper is not running, so the watchdog sees a blocked main
            // thread and writes an ANR file.
            assertTrue(LocalServers.waitFor(15, () -> files(dir, "anr_").length > 0
                    && read(files(dir, "anr_")[0]).contains("ANR: main thread blocked")));
            assertTrue(read(files(dir, "anr_")[0]).contains("msver=1"));
        } finally {
            DebugUtil.setDebug(false);
        }
    }

    @Test
    public void backupJobSendsThePingWhenTheServiceCannotStart() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing it leaves a port where nothing listens for
        // now.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // startService throws as it does for an app in the background. getApplicationContext
        // returns this wrapper so the handler cannot reach around it to the real application.
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("not allowed to start service: app is in background");
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // Reinitialises the singleton so the following calls use the restricted context.
        MyCrashHandler.initCrashHandler(new SdkDependence(CrashHandlerSDK.INSTANCE, background));
        // Nothing answers yet, so the in-process ping fails and the backup job stays.
        MyCrashHandler.getInstance().reportToServer("http://127.0.0.1:" + port + "/api/index", "1", "p", "pkg", "35",
                "proc", "1.0", "uid", "6");
        // The failed ping leaves a job under CrashPreferences' id, with a minimum latency of
        // 180000 ms (3 minutes).
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(CrashPreferences.getJobId());
        assertNotNull(job);
        assertEquals(180000, job.getMinLatencyMillis());
        Thread.sleep(300);

        // A server now answers on the same port the first ping failed to reach.
        CrashServer later = CrashServer.start(port, Files.createTempDirectory("later").toFile());
        try {
            MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
            // The scheduled job is not run by the test environment, so the test runs it itself. It
            // passes the job's own id and extras, which carry the ping details.
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
            assertTrue(LocalServers.waitFor(10, () -> shadowOf(service).getIsJobFinished()));
            // Once the job reports finished, the new server must hold exactly one ping: the backup
            // was sent once.
            assertEquals(1, later.pings.size());
        } finally {
            later.stop();
        }
    }

    @Test
    public void uploadsGoOverWifiAtMostThreeTimes30MinutesApartThenOncePerDay() throws Exception {
        CrashServer server = LocalServers.crash();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Makes the device appear to be on a connected Wi-Fi network that has an IP address.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        BaseDependence dependence = MyCrashHandler.getBaseDependence();
        long now = System.currentTimeMillis();

        // First upload goes through, sends the dump keys and file name, and deletes the uploaded
        // crash_ files.
        assertEquals(1, upload(server));
        String sent = server.uploads.get(server.uploads.size() - 1);
        assertTrue(sent, sent.contains("type=dump&dks=") && sent.contains(" crash_" + versionName()));
        assertEquals(0, files(new File(MyCrashHandler.getInstance().getDumpDir()), "crash_").length);
        // Trace of the limits: an immediate retry sends nothing. Setting the last time 31 minutes
        // back allows the second and third uploads. The fourth is refused despite the gap. Moving
        // the last time 25 hours back allows one again and resets the count to 0.
        assertEquals(0, upload(server));
        dependence.setLastBugFeedTime(now - 31 * 60 * 1000);
        assertEquals(1, upload(server));
        dependence.setLastBugFeedTime(now - 31 * 60 * 1000);
        assertEquals(1, upload(server));
        dependence.setLastBugFeedTime(now - 31 * 60 * 1000);
        assertEquals(0, upload(server));
        dependence.setLastBugFeedTime(now - 25 * 3600 * 1000);
        assertEquals(1, upload(server));
        assertEquals(0, dependence.getLastBugFeedCount());
    }

    @Test
    public void crashLogsEntryShowsTheSavedLogs() throws Exception {
        MyCrashHandler.getInstance().throwOne(new Exception("shown on the log screen"), false);
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.main_crash_logs).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        LogActivity screen = Robolectric.buildActivity(LogActivity.class, intent).setup().get();
        ListView list = screen.getListView();
        assertEquals(MyCrashHandler.getInstance().getTempLogs().length, list.getAdapter().getCount());
        for (int i = 0; i < screen.logs.length; i++) {
            if (read(screen.logs[i]).contains("shown on the log screen")) {
                shadowOf(list).performItemClick(i);
            }
        }
        assertTrue(((TextView) screen.findViewById(R$id.des)).getText().toString().contains("shown on the log screen"));
    }

    /**
     * Uploads after a new crash and returns how many crash uploads the server took.
     */
    private int upload(CrashServer server) throws Exception {
        // A fresh crash is saved first so every call has a dump to send. The result is the rise in
        // type=dump uploads.
        MyCrashHandler.getInstance().throwOne(new Exception("upload me"), false);
        long before = server.uploads.stream().filter(u -> u.contains("type=dump")).count();
        DumpUploader.getInstance().startUpload();
        // Waits until the uploader clears its uploading flag, so the count is read after the
        // upload has ended.
        assertTrue(LocalServers.waitFor(10, () -> !DumpUploader.getInstance().uploading));
        return (int) (server.uploads.stream().filter(u -> u.contains("type=dump")).count() - before);
    }

    private String versionName() {
        return MyCrashHandler.getBaseDependence().getVersionName(app);
    }

    /**
     * listFiles gives null for a missing directory; an empty array lets callers loop and take
     * lengths without a check.
     */
    private static File[] files(File dir, String prefix) {
        File[] found = dir.listFiles((d, name) -> name.startsWith(prefix));
        return found == null ? new File[0] : found;
    }

    /**
     * Fails unless exactly one file in dir ends with suffix, so a name clash between crashes is
     * caught here.
     */
    private static File withSuffix(String dir, String suffix) {
        File[] found = new File(dir).listFiles((d, name) -> name.endsWith(suffix));
        assertTrue(suffix, found != null && found.length == 1);
        return found[0];
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
