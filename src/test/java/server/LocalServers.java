package server;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The stand-in crash and stats servers, started once on the addresses the test run's crash.server
 * and infoc.server name (pom.xml), the stats socket on the app's port 6508.
 */
public final class LocalServers {
    private static CrashServer crash;
    private static StatsServer stats;

    private LocalServers() {
    }

    public static synchronized CrashServer crash() throws IOException {
        if (crash == null) {
            String address = System.getProperty("crash.server");
            crash = CrashServer.start(Integer.parseInt(address.substring(address.indexOf(':') + 1)),
                    Files.createTempDirectory("crash-uploads").toFile());
        }
        return crash;
    }

    public static synchronized StatsServer stats() throws IOException {
        if (stats == null) {
            stats = StatsServer.start(Uri.parse(System.getProperty("infoc.server")).getPort(), 6508);
        }
        return stats;
    }

    /**
     * The folder the resource hosts' stand-in on the resource.server address answers from. The server is
     * started once a JVM (its folder kept in a system property), since Robolectric gives each test
     * configuration its own copy of this class.
     */
    public static synchronized File resourceFolder() throws IOException {
        String folder = System.getProperty("resource.folder");
        if (folder == null) {
            File created = Files.createTempDirectory("resources").toFile();
            ResourceServer.start(Uri.parse(System.getProperty("resource.server")).getPort(), created);
            folder = created.getPath();
            System.setProperty("resource.folder", folder);
        }
        return new File(folder);
    }

    public static synchronized void stopStats() throws IOException {
        if (stats != null) {
            stats.stop();
            stats = null;
        }
    }

    /**
     * Polls until the condition holds, for up to the given seconds.
     */
    public static boolean waitFor(int seconds, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Polls for up to 20 seconds, running the main looper's due tasks before each look.
     */
    public static boolean waitForMainLooper(Condition condition) throws Exception {
        return waitFor(20, () -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            return condition.holds();
        });
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
