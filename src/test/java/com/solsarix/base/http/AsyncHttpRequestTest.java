/*
 * Robolectric test for AsyncHttpRequest through a Request subclass that records each callback.
 * Request.run calls loading and polls with Idle.until until onPostComplete sets done, so each
 * request finishes before the next one starts. Replies are parsed with JSONResult in
 * convert2TypeParameter. HTTP error codes land in catchErrorCode and exceptions land in
 * exceptionUncaught.
 */
package com.solsarix.base.http;

import static org.junit.Assert.*;

import com.news.app.Idle;
import com.solsarix.base.http.model.JSONResult;

import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpRequestTest {
	private static final String API = "http://app.news.example/index.php";

	static class Request extends AsyncHttpRequest<JSONResult> {
		/**
		 * volatile because onPostComplete may set it on another thread while Idle.until reads it.
		 */
		volatile boolean done;
		JSONResult result;
		int error;
		Throwable thrown;

		Request() {
			super(RuntimeEnvironment.getApplication());
		}

		/**
		 * Returns only after onPostComplete has run, so the error, offline and null-method cases
		 * also depend on that callback being made.
		 */
		Request run(HttpMethod method, String url, Map<String, String> vars) {
			loading(method, url, vars);
			Idle.until(() -> done);
			return this;
		}

		public void onTimeout() {
		}

		public void onPostComplete(JSONResult result) {
			this.result = result;
			done = true;
		}

		public JSONResult convert2TypeParameter(String content) {
			return new JSONResult(content);
		}

		public void catchErrorCode(int error) {
			this.error = error;
		}

		public void exceptionUncaught(Throwable throwable) {
			thrown = throwable;
		}
	}

	@Test
	public void getAndPostReachTheServerAndReportErrors() throws Exception {
		Map<String, String> vars = new LinkedHashMap<>();
		vars.put("s", "mobile");
		vars.put("c", "content");
		vars.put("a", "show");
		vars.put("id", "201");
		// The same vars must produce the same reply whether the URL ends bare or with a trailing
		// "?".
		for (String url : new String[] { API, API + "?" }) {
			JSONResult r = new Request().run(HttpMethod.GET, url, vars).result;
			assertEquals("201", r.getSingleObject().getString("id"));
			assertFalse(r.isSuccess());
		}
		Map<String, String> one = new LinkedHashMap<>();
		one.put("id", "202");
		// Here the variable is added to a URL that already has a query string.
		assertEquals("202", new Request().run(HttpMethod.GET, API + "?s=mobile&c=content&a=show", one).result
				.getDataObject().getString("id"));
		one.put("data[content]", "意见");
		// The POST carries a bracketed key, data[content], together with id.
		assertEquals(1, new Request().run(HttpMethod.POST, API + "?s=gbook&a=post", one).result
				.getJsonObject().getInt("status"));
		// replies other than 200 hand their connections back, so requests keep going through
		for (int i = 0; i < 3; i++)
			for (HttpMethod method : new HttpMethod[] { HttpMethod.GET, HttpMethod.POST }) {
				// Three rounds of GET and POST for id 0 are each expected to report 404 with a
				// null result. The GET after the loop then checks that requests still succeed.
				Request missing = new Request().run(method, API + "?s=mobile&c=content&a=show&id=0", null);
				assertNull(missing.result);
				assertEquals(404, missing.error);
			}
		assertEquals("202", new Request().run(HttpMethod.GET, API + "?s=mobile&c=content&a=show", one).result
				.getDataObject().getString("id"));
		// The .invalid top-level domain is reserved and never resolves, so the failure arrives as
		// UnknownHostException.
		Request offline = new Request().run(HttpMethod.POST, "http://offline.invalid/", null);
		assertTrue(offline.thrown instanceof UnknownHostException);
		// A null method is still expected to complete through onPostComplete, with a null result.
		assertNull(new Request().run(null, API, null).result);
	}
}
