package com.beltevel.myradio.pelvolio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltevel.myradio.pelvolio.dao.model.CategoryData;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A DAO call goes through VolleyManager's queue to the server that "radio.server" names.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDaoTest {

	private HttpServer server;
	private volatile String answer;
	private volatile String requested;
	private final List<Object> results = new ArrayList<Object>();
	private final List<Integer> errors = new ArrayList<Integer>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requested = exchange.getRequestURI().toString();
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty(VolleyManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty(VolleyManager.SERVER_PROPERTY);
		server.stop(0);
	}

	@Test
	public void categoryListIsParsedFromTheServer() throws Exception {
		answer = "{\"code\":10000,\"message\":\"\",\"result\":{\"dataList\":"
				+ "[{\"categoryId\":\"7\",\"categoryName\":\"音乐\",\"rgb\":\"#ff8800\",\"hasSub\":1}]}}";
		requestCategories();
		assertTrue(requested, requested.startsWith("/api/v3.1/category/list?fid=0&"));
		CategoryData data = (CategoryData) results.get(0);
		assertEquals("7", data.getDataList().get(0).getCategoryId());
		assertEquals("音乐", data.getDataList().get(0).getCategoryName());
		assertEquals(1, data.getDataList().get(0).getHasSub());
	}

	@Test
	public void serverErrorCodeReachesOnErrorOnly() throws Exception {
		answer = "{\"code\":50503,\"message\":\"no resource\",\"result\":null}";
		requestCategories();
		assertEquals(Integer.valueOf(BaseDao.ERROR_NO_RESOURCE), errors.get(0));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, errors.size());
		assertTrue(results.isEmpty());
	}

	private void requestCategories() throws InterruptedException {
		new CategoryDao(RuntimeEnvironment.getApplication(), "test").getCategoryList("0", new JsonResultCallback() {
			@Override
			public void onResult(Object response) {
				results.add(response);
			}

			@Override
			public void onError(int errorType) {
				errors.add(errorType);
			}
		});
		for (int i = 0; i < 1000 && results.isEmpty() && errors.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
