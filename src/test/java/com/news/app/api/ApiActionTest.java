/*
 * Calls ApiAction directly, with no stubbing in the test itself. Read calls must return JSON text
 * with the expected ids and fields. Write calls must change what later reads return. Repeated
 * calls, including ones that get no usable reply, must keep working.
 */
package com.news.app.api;

import static org.junit.Assert.*;

import com.news.app.service.WeatherService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiActionTest {

	@Test
	public void readsCategoriesListsArticlesSearchAdsVersionWeatherAndPictures() throws Exception {
		// The first category returned is a top-level one, with parentid 0.
		assertEquals("0", new JSONArray(ApiAction.allCategory()).getJSONObject(0).getString("parentid"));
		JSONArray first = new JSONArray(ApiAction.allNewsWithCategory("2"));
		// The second call's list starts ten ids after the first call's list, at 211 against 201.
		JSONArray second = new JSONArray(ApiAction.allNewsWithCategory("2", 10, 10));
		assertEquals(10, first.length());
		assertEquals("201", first.getJSONObject(0).getString("id"));
		assertEquals("211", second.getJSONObject(0).getString("id"));
		JSONObject show = new JSONObject(ApiAction.articleDetail("201"));
		assertEquals("201", show.getJSONObject("data").getString("id"));
		assertTrue(show.getJSONArray("related").length() > 0);
		JSONArray tops = new JSONArray(ApiAction.topNews("2"));
		// Top news for a category holds at most five entries, each carrying that category's catid.
		assertTrue(tops.length() > 0 && tops.length() <= 5);
		assertEquals("2", tops.getJSONObject(0).getString("catid"));
		assertFalse(tops.getJSONObject(0).getString("contentid").isEmpty());
		String title = first.getJSONObject(3).getString("title");
		// Searching by the fourth article's title finds that article by its id, 204.
		assertTrue(ApiAction.search(title).contains("\"id\":\"204\""));
		assertEquals("uploadfile/ad/start.png", new JSONArray(ApiAction.advertisement()).getJSONObject(0).getString("thumb"));
		assertEquals("1.1", new JSONObject(ApiAction.appVersion()).getString("version"));
		assertTrue(new JSONObject(ApiAction.weather(WeatherService.DEFAULT_CITY.getBaseEncode())).has("重庆|重庆"));
		// This other city argument yields null instead of JSON text, the same result later shown
		// for replies other than 200.
		assertNull(ApiAction.weather("eHx5"));
		final List<Integer> progress = new ArrayList<>();
		// The first byte of the PNG signature and a final progress of 100 together show that the
		// whole file arrived.
		byte[] png = ApiAction.thumbPic("uploadfile/thumb/201.png", v -> progress.add(v));
		assertEquals((byte) 0x89, png[0]);
		assertEquals(100, (int) progress.get(progress.size() - 1));
		// A relative path and a full URL under API_DOMAIN fetch the same bytes.
		assertArrayEquals(png, ApiAction.thumbPic(ApiAction.API_DOMAIN + "/uploadfile/thumb/201.png"));
		try {
			ApiAction.thumbPic("");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void writesHitsFeedbackCommentsVotesAndReplies() throws Exception {
		// Hits are read through articleDetail before and after the update, so the update must add
		// exactly one.
		int hits = hits();
		assertTrue(ApiAction.newsHitsUpdated("1416"));
		assertEquals(hits + 1, hits());
		assertEquals(1, new JSONObject(ApiAction.feedback("张三", "13800000000", "a@b.cn", "重庆", "意见 & 建议")).getInt("status"));
		String article = "t" + System.nanoTime();
		// An article id made from nanoTime has no comments yet, and getComment returns the text 0
		// for it.
		assertEquals("0", ApiAction.getComment(article));
		// The & in the content checks that the text survives the request and comes back unchanged,
		// as the reply's ? does later.
		String id = new JSONObject(ApiAction.comment(article, "好文 & 赞")).getString("id");
		assertEquals(1, new JSONObject(ApiAction.supportComment(id)).getInt("status"));
		ApiAction.oppositionComment(id);
		assertTrue(ApiAction.replyComment(id, "同意 ?"));
		JSONObject list = new JSONObject(ApiAction.getComment(article));
		assertEquals(1, list.getInt("count"));
		JSONObject c = list.getJSONArray("listdata").getJSONObject(0);
		assertEquals("好文 & 赞", c.getString("content"));
		assertEquals("1", c.getString("support"));
		assertEquals("1", c.getString("opposition"));
		assertEquals("同意 ?", c.getJSONArray("reply").getJSONObject(0).getString("content"));
		// A vote on comment id 0 gets status 0 instead of 1.
		assertEquals(0, new JSONObject(ApiAction.supportComment("0")).getInt("status"));
	}

	@Test
	public void hitsAndRepliesHandTheirConnectionsBack() throws Exception {
		String id = new JSONObject(ApiAction.comment("t" + System.nanoTime(), "好")).getString("id");
		// Twelve rounds of hits and replies, then eleven reads that return null on both hosts. The
		// successful calls at the end show that the earlier calls, failures included, did not keep
		// connections that later calls need.
		for (int i = 0; i < 12; i++) {
			assertTrue(ApiAction.newsHitsUpdated("1416"));
			assertTrue(ApiAction.replyComment(id, "同意"));
		}
		// and so do replies other than 200, on either host
		for (int i = 0; i < 11; i++) {
			assertNull(ApiAction.weather("eHx5"));
			assertNull(ApiAction.articleDetail("0"));
		}
		assertNotNull(ApiAction.weather(WeatherService.DEFAULT_CITY.getBaseEncode()));
		assertEquals("201", new JSONObject(ApiAction.articleDetail("201")).getJSONObject("data").getString("id"));
	}

	private int hits() throws Exception {
		return new JSONObject(ApiAction.articleDetail("1416")).getJSONObject("data").getInt("hits");
	}
}
