/*
 * Checks CacheDataBase as a key-value store that keeps a time for each key. A write replaces the
 * entry for its key, and reads, times and deletes for one key leave the others alone. A null key
 * or null data is refused with false, null or 0 instead of throwing.
 */
package com.torvitro.weiyingxiang.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDataBaseTest {

	@Test
	public void storesUpdatesDatesReadsAndDeletesByKey() throws Exception {
		CacheDataBase db = new CacheDataBase(RuntimeEnvironment.getApplication());
		long before = System.currentTimeMillis();
		assertTrue(db.updateCacheData("piazza", "first"));
		assertTrue(db.updateCacheData("school", "other"));
		long firstTime = db.getCacheTime("piazza");
		assertTrue(firstTime >= before);
		// The 5 ms sleep lets the second write's time be strictly later than the first, which the
		// strict greater-than check below needs.
		Thread.sleep(5);
		assertTrue(db.updateCacheData("piazza", "second"));
		assertEquals("second", db.getCacheData("piazza"));
		assertTrue(db.getCacheTime("piazza") > firstTime);
		assertEquals("other", db.getCacheData("school"));

		assertTrue(db.deleteCacheData("piazza"));
		assertNull(db.getCacheData("piazza"));
		// After a delete the time reads 0, the same as for a key that was never stored.
		assertEquals(0, db.getCacheTime("piazza"));
		assertEquals("other", db.getCacheData("school"));
	}

	@Test
	public void refusesANullKeyOrData() {
		CacheDataBase db = new CacheDataBase(RuntimeEnvironment.getApplication());
		assertFalse(db.updateCacheData(null, "x"));
		assertFalse(db.updateCacheData("k", null));
		assertFalse(db.deleteCacheData(null));
		assertNull(db.getCacheData(null));
		assertEquals(0, db.getCacheTime(null));
	}
}
