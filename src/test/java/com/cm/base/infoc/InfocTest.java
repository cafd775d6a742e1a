/*
 * Tests the stats reporter against a local stats server under Robolectric. Records are sent live
 * (an activity pause) or through Infoc.report. When sending fails they are cached as files and
 * later sent by Uploader.uploadDirectory. The tests cover the caching, refused-batch and age
 * limits, oversized files, and how a server reply is parsed. bulk, find, cached and write are
 * shared helpers; bulk blocks until the directory upload calls back.
 */
package com.cm.base.infoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cm.base.infoc.b.UploadCallback;
import com.cm.base.infoc.d.ServerResponse;
import com.cm.base.infoc.d.Uploader;
import com.gallevio.photogrid.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.LocalServers;
import server.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class InfocTest {

    @Test
    public void pausedActivityIsReportedToTheStatsServer() throws Exception {
        StatsServer server = LocalServers.stats();
        // Pausing the main page produces an activity_stay record carrying the activity name,
        // package, channel, API level and stay time.
        Robolectric.buildActivity(MainPage.class).setup().pause();
        assertTrue(LocalServers.waitFor(10, () -> find(server, "&name=com.gallevio.photogrid.MainPage&") != null));
        String record = find(server, "&name=com.gallevio.photogrid.MainPage&");
        assertTrue(record, record.startsWith("_table=activity_stay&") && record.contains("&_package=com.photogrid.lite") && record.contains("&_channel=6&")
                && record.contains("&_api_level=35") && record.contains("&stay="));
    }

    @Test
    public void recordsThatCannotBeSentAreCachedAndGoOutInTheNextBatch() throws Exception {
        // With the server stopped, the report cannot be sent and ends up in cacheDir.
        LocalServers.stopStats();
        Infoc infoc = Infoc.getInstance();
        infoc.report("test_table", "a=1&b=cached");
        assertTrue(LocalServers.waitFor(10, () -> cached(infoc.cacheDir).contains("&a=1&b=cached")));

        StatsServer server = LocalServers.stats();
        // Sending the cache dir delivers the record under its table and leaves the cache empty.
        bulk(infoc.cacheDir);
        assertTrue(find(server, "&a=1&b=cached").startsWith("_table=test_table&"));
        assertEquals("", cached(infoc.cacheDir));
    }

    @Test
    public void cachedRecordsAreDroppedAfterThreeRefusedBatchesOrWhenExpired() throws Exception {
        StatsServer server = LocalServers.stats();
        File dir = Files.createTempDirectory("infoc").toFile();
        // The last part of each name counts refused batches: 1_1_0 becomes 1_1_1, then 1_1_2, and
        // is deleted on the third refusal.
        write(new File(dir, "1_1_0"), "refused=no table\n");
        File old = new File(dir, "1_2_0");
        write(old, "_table=t&old=1\n");
        // Eight days old, so this file is dropped on the first pass without being sent; the record
        // count does not change.
        old.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        int records = server.records.size();

        bulk(dir);
        assertArrayEquals(new String[]{"1_1_1"}, dir.list());
        bulk(dir);
        assertArrayEquals(new String[]{"1_1_2"}, dir.list());
        bulk(dir);
        assertEquals(0, dir.list().length);
        assertEquals(records, server.records.size());
    }

    @Test
    public void aCachedFileTooBigForABatchDoesNotHoldBackTheOthers() throws Exception {
        StatsServer server = LocalServers.stats();
        File dir = Files.createTempDirectory("infoc").toFile();
        StringBuilder big = new StringBuilder("_table=t&big=");
        // Grows a single record past 70000 characters so its file cannot fit in one batch.
        while (big.length() < 70000) {
            big.append('x');
        }
        write(new File(dir, "1_0_0"), big.append('\n').toString());
        for (int i = 1; i <= 8; i++) {
            write(new File(dir, "1_" + i + "_0"), "_table=t&small=" + i + "\n");
        }

        bulk(dir);
        for (int i = 1; i <= 8; i++) {
            assertTrue("small=" + i, find(server, "&small=" + i) != null);
        }
        // The eight small files are sent and removed, while the big file stays behind.
        assertArrayEquals(new String[]{"1_0_0"}, dir.list());
    }

    @Test
    public void serverReplyDecidesTheOutcome() throws Exception {
        // A reply counts only with a [common] section and a result key. Trace: result=1 and
        // time=1700000000 give 1 and 1700000000.
        ServerResponse ok = ServerResponse.parse("[common]\r\nresult=1\r\ntime=1700000000");
        assertEquals(1, ok.result);
        assertEquals(1700000000L, ok.serverTime);
        assertNull(ServerResponse.parse("[other]\r\nresult=1\r\ntime=1"));
        assertNull(ServerResponse.parse("[common]\r\nres=1\r\ntime=1"));
        assertNull(ServerResponse.parse(""));
        // Without a time line the result is still read as 0, not 1.
        assertEquals(0, ServerResponse.parse("[common]\r\nresult=1").result);
        // Values that are not numbers become 0 rather than causing an exception.
        ServerResponse bad = ServerResponse.parse("[common]\r\nresult=x\r\ntime=y");
        assertEquals(0, bad.result);
        assertEquals(0, bad.serverTime);

        // A record the server refuses over the socket comes back to the caller.
        LocalServers.stats();
        byte[] refused = "no table\n".getBytes("UTF-8");
        AtomicReference<byte[]> back = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // onFailure gives back the same bytes that were passed in, so the caller can cache them
        // again.
        Uploader.getInstance().upload(refused, new UploadCallback() {
            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFailure(byte[] data) {
                back.set(data);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(refused, back.get());
    }

    private static void bulk(File dir) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Waits up to 10 seconds for the directory upload to call back; a timeout fails the test.
        Uploader.getInstance().uploadDirectory(dir, done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /**
     * Returns the first received record that contains part, or null.
     */
    private static String find(StatsServer server, String part) {
        for (String record : server.records) {
            if (record.contains(part)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Joins the contents of every cached file; a missing directory gives an empty string.
     */
    private static String cached(File dir) throws IOException {
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        }
        return all.toString();
    }

    private static void write(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
