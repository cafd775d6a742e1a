/*
 * Checks that DiskCache keeps keys apart by the exact string: two long keys that differ only in
 * their last character, and two keys that differ only in case. While closed, the cache returns
 * null and drops writes, and values stored before closing are back after reopening.
 */
package com.gallevio.baselib.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
    @Test
    public void keysStayApartAndAClosedCacheKeepsNothing() {
        DiskCache cache = new DiskCache();
        cache.open();
        String longKey = "https://sns.example/feed/" + "a".repeat(80);
        cache.put(longKey + "1", "one");
        cache.put(longKey + "2", "two");
        cache.put("Feed", "upper");
        cache.put("feed", "lower");
        assertEquals("one", cache.get(longKey + "1"));
        assertEquals("two", cache.get(longKey + "2"));
        assertEquals("upper", cache.get("Feed"));
        assertNull(cache.get("other"));

        cache.close();
        assertNull(cache.get("feed"));
        // This write is dropped; after reopening the key still gives lower.
        cache.put("feed", "while closed");
        cache.open();
        assertEquals("lower", cache.get("feed"));
        cache.close();
    }
}
