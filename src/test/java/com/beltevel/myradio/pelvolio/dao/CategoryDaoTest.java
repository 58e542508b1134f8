/*
 * Checks that CategoryDao's error path is exclusive: a category list request for an id the local
 * test server does not have must call onError once with BaseDao.ERROR_NO_RESOURCE and never call
 * onResult.
 */
package com.beltevel.myradio.pelvolio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltevel.myradio.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A server's error code reaches the caller's onError, and only that. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDaoTest {

	@Test
	public void serverErrorCodeReachesOnErrorOnly() throws Exception {
		AppRun.startServer();
		final List<Object> results = new ArrayList<Object>();
		final List<Integer> errors = new ArrayList<Integer>();
		new CategoryDao(RuntimeEnvironment.getApplication(), "test").getCategoryList("999", new JsonResultCallback() {
			@Override
			public void onResult(Object response) {
				results.add(response);
			}

			@Override
			public void onError(int errorType) {
				errors.add(errorType);
			}
		});
		// Polls at most 50 rounds of 100 ms until the first error arrives.
		for (int i = 0; i < 50 && errors.isEmpty(); i++) {
			AppRun.pump(100);
		}
		// An extra half second gives a late second callback or onResult time to arrive before the
		// counts are checked.
		AppRun.pump(500);
		assertEquals(Integer.valueOf(BaseDao.ERROR_NO_RESOURCE), errors.get(0)); // no category 999
		assertEquals(1, errors.size());
		assertTrue(results.isEmpty());
	}
}
