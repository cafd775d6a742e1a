/*
 * Runs ResourceLoader against a local HttpServer on a free port. Between loads the test sets the
 * reply body, status and a delay latch through volatile fields, and load collects each delivered
 * JSON string or error code in a queue. The tests cover the fallback order of network, saved file,
 * bundled asset and then error; a refresh mode that answers from the cache and calls the server
 * only once the stored check time is old enough; MusicDownloadManager's saved list across reloads
 * and the change events it posts; and unzip rejecting a non-zip file and an entry whose path leads
 * out of the target folder.
 */
package com.gallevio.baselib.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.gallevio.baselib.event.EventBus;
import com.gallevio.baselib.io.FileUtils;
import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.music.MusicDownloadManager;
import com.gallevio.imagelib.resources.music.MusicInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.Subscription;

/** Catalogue fallback and refresh, the downloaded list, and unpacking bad archives. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** A catalogue result that keeps the JSON it was given. */
    public static final class Json implements ResourceResultCallback {
        /**
         * Holds the JSON text from the last onResult; load's onSuccess reads it.
         */
        String text;

        @Override
        public void onResult(JSONObject result, boolean isSuccessElapsed, boolean isLocalData, int bytes) {
            text = result.toString();
        }
    }

    private HttpServer server;
    /**
     * These fields are volatile because the server handler reads them on its own thread while the
     * test thread changes them between loads.
     */
    private volatile String body = "";
    private volatile int status = 200;
    /**
     * A latch of zero lets replies through at once; a test swaps in a latch of one to hold the
     * reply until countDown, and the handler's await gives up after five seconds in any case.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Counts the requests that reach /catalogue, so a test can show the server was not asked.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Filled from the listener, which may run off the test thread; the blocking queue lets load
     * wait for the first delivery.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private File file;

    @Before
    public void start() throws Exception {
        // The loader's saved catalogue file lives in the app's files directory, under a name used
        // only by these tests.
        file = RuntimeEnvironment.getApplication().getFileStreamPath("test_info1");
        // Port 0 lets the system pick a free port; load reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/catalogue", exchange -> {
            hits.incrementAndGet();
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] bytes = body.getBytes("UTF-8");
            // The body is sent with whatever status is set, so the 500 case still sends a body.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Loads the catalogue as ResourceStore.fetchResources does; gives the JSON delivered or the error code. */
    private Object load(String asset, int mode) throws Exception {
        new ResourceLoader<>(Json.class).setListener(new ResourceListener<Json>() {
            @Override
            public void onSuccess(Json json) {
                results.add(json.text);
            }

            @Override
            public void onError(int type, Exception reason) {
                results.add(type);
            }

            @Override
            public void onCancelled() {
            }
        }).setFile(file).setUrl(asset).setPrefKey("test_check_cycle").setOptions(1)
                .load("http://127.0.0.1:" + server.getAddress().getPort() + "/catalogue", mode);
        // poll returns null after ten seconds, so a load that delivers nothing fails the assertion
        // against null instead of hanging.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void catalogueComesFromTheNetworkThenTheFileThenTheAssetElseAnError() throws Exception {
        body = "{\"v\":1}";
        assertEquals("{\"v\":1}", load("store_info", 1));
        body = "not json";
        // With mode 1 an unparseable reply is not delivered; the loader falls back to the file
        // saved from the previous good reply.
        assertEquals("the last good reply", "{\"v\":1}", load("store_info", 1));
        file.delete();
        assertEquals("the bundled asset", "{\"data\":[]}", load("store_info", 1));
        file.delete();
        // With mode 2 and neither a file nor an asset the error is 102; a file that cannot be
        // parsed gives 103 two lines down.
        assertEquals("no file, no asset", 102, load("no_such_asset", 2));
        FileUtils.writeFile("broken", file, "UTF-8");
        assertEquals("an unreadable catalogue", 103, load("store_info", 2));
        status = 500;
        // A 500 status reaches onError with the HTTP code itself as the type.
        assertEquals(500, load("store_info", 1));
    }

    @Test
    public void refreshAsksTheServerOnlyAfterTwoHoursAndDeliversTheCache() throws Exception {
        FileUtils.writeFile("{\"v\":1}", file, "UTF-8");
        body = "{\"v\":2}";
        long now = System.currentTimeMillis();
        // A check time one hour old is inside the cycle, so mode 3 answers from the file and the
        // server sees no request.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("test_check_cycle", now - 60 * 60 * 1000).commit();
        assertEquals("{\"v\":1}", load("store_info", 3));
        // The sleep gives any background request time to arrive, so zero hits means no request was
        // made, not that it had not arrived yet.
        Thread.sleep(200);
        assertEquals(0, hits.get());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("test_check_cycle", now - 3 * 60 * 60 * 1000).commit();
        // The closed gate holds the server's reply, so the result delivered next can only come
        // from the cache, and it arrives without waiting for the network.
        gate = new CountDownLatch(1);
        assertEquals("the cache, not the reply", "{\"v\":1}", load("store_info", 3));
        gate.countDown();
        // Polls up to 100 times at 50 ms each, about five seconds, for the released reply to be
        // written to the file.
        for (int i = 0; i < 100 && !"{\"v\":2}".equals(FileUtils.readFile(file, "UTF-8")); i++) {
            Thread.sleep(50);
        }
        assertEquals("the reply only rewrites the file", "{\"v\":2}", FileUtils.readFile(file, "UTF-8"));
        assertEquals(1, hits.get());
        // An empty queue shows the fresh reply was written but not delivered to the listener a
        // second time.
        assertTrue(results.isEmpty());
    }

    @Test
    public void addingToAFreshStoreKeepsTheSavedListAndTellsOfEachChange() throws Exception {
        // Item a is added before subscribing, so its add event is not among the changes counted
        // below.
        fresh().addItem(item("a"));
        List<ResourceEntry> changes = new ArrayList<>();
        // Subscribes to ResourceEntry events on the shared bus; the finally block unsubscribes so
        // later tests do not feed this list.
        Subscription subscription = EventBus.getInstance().observe(ResourceEntry.class).subscribe(changes::add);
        try {
            // Each fresh() call gives a newly built store, so the checks see what was saved, not
            // what an earlier instance held in memory.
            fresh().addItem(item("b"));
            assertTrue(fresh().containsItem(item("a")));
            assertTrue(fresh().containsItem(item("b")));

            fresh().removeItem(item("a"));
            assertFalse(fresh().containsItem(item("a")));
            assertTrue(fresh().containsItem(item("b")));
            // Exactly two events arrive, for adding b and then removing a, in that order.
            assertEquals(2, changes.size());
            assertEquals(item("b"), changes.get(0).getInfo());
            assertEquals(item("a"), changes.get(1).getInfo());
        } finally {
            subscription.unsubscribe();
        }
    }

    @Test
    public void anItemWhoseListCannotBeSavedIsNotKept() throws Exception {
        MusicDownloadManager store = fresh();
        File list = RuntimeEnvironment.getApplication().getFileStreamPath("music_downloaded_list_file");
        list.delete();
        // A directory at the list file's path makes saving the list fail, and addItem must then
        // return false and not keep the item in memory either.
        assertTrue(list.mkdir());
        try {
            assertFalse(store.addItem(item("c")));
            assertFalse(store.containsItem(item("c")));
        } finally {
            list.delete();
        }
    }

    /** The music store as a new run of the app finds it: read again from its saved list. */
    private static MusicDownloadManager fresh() throws Exception {
        CatalogueFixtures.reset(MusicDownloadManager.class);
        return MusicDownloadManager.getInstance();
    }

    /**
     * Two calls with the same name build two separate objects, and the containsItem checks and the
     * event comparisons rely on them comparing equal.
     */
    private static MusicInfo item(String name) {
        MusicInfo item = new MusicInfo();
        item.id = name;
        item.packageName = name;
        return item;
    }

    @Test
    public void badArchivesUnpackNothingAndAreRemoved() throws Exception {
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        File notZip = new File(root, "not.zip");
        FileUtils.writeFile("not a zip", notZip, "UTF-8");
        // A file that is not a zip unpacks nothing, returns false and is itself deleted.
        assertFalse(ResourceUtils.unzip(notZip.getPath(), new File(root, "out1").getPath()));
        assertFalse(notZip.exists());

        File escaping = new File(root, "escaping.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(escaping))) {
            // The ../ entry would land in root, outside out2; unzip must reject the archive, so no
            // evil file appears and the archive is removed.
            out.putNextEntry(new ZipEntry("../evil"));
            out.write(1);
        }
        assertFalse(ResourceUtils.unzip(escaping.getPath(), new File(root, "out2").getPath()));
        assertFalse(new File(root, "evil").exists());
        assertFalse(escaping.exists());
    }
}
