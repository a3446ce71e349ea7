/*
 * Feeds hand-written JSON to each entity's jsonTransformBean and checks type conversion, defaults
 * for absent keys, and nested parsing.
 */
package com.news.app.entity;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class EntityParsingTest {

	@Test
	public void parsesServerJsonIntoEntities() throws Exception {
		News n = News.jsonTransformBean(new JSONObject("{id:'7',catid:'7',title:'t',hits:'12',inputtime:'100',"
				+ "updatetime:200,modelid:'2',contentid:'701',images:['a.png','b.png']}"));
		// Times arrive in seconds, as a string or a number, and are stored in milliseconds: 100
		// becomes 100000.
		assertEquals(100000L, n.getInputTime());
		assertEquals(200000L, n.getUpdateTime());
		assertEquals(12, n.getHits());
		assertEquals(2, n.getModelType());
		assertEquals("701", n.getContentId());
		assertArrayEquals(new String[] { "a.png", "b.png" }, n.getImages());
		// With no images key the result is null, not an empty array.
		assertNull(News.jsonTransformBean(new JSONObject("{id:'1'}")).getImages());

		Category c = Category.jsonTransformBean(new JSONObject("{catid:'2',parentid:'1',catname:'n',typeid:'t',site:'s'}"));
		assertEquals("1", c.getParentId());
		assertEquals("t", c.getTypeId());
		assertEquals("s", c.getSite());
		// An absent image falls back to the empty string.
		assertEquals("", c.getImage());

		Comment m = Comment.jsonTransformBean(new JSONObject("{id:'1',content:'x',support:'3',opposition:'1',lasttime:'9',"
				+ "reply:[{id:'2',support:'0',opposition:'0',lasttime:'10',reply:[{id:'3',support:'0',opposition:'0',lasttime:'11'}]}]}"));
		assertEquals(3, m.getSupport());
		// Replies nest recursively; the innermost one, which has no reply key, gets an empty list.
		assertEquals("3", m.getReplys().get(0).getReplys().get(0).getId());
		assertTrue(m.getReplys().get(0).getReplys().get(0).getReplys().isEmpty());

		AppVersion v = AppVersion.jsonTransformBean(new JSONObject("{version:'1.1',must:'1',time:5,downLoadUrl:'u'}"));
		assertEquals("1.1", v.getAppVersion());
		assertEquals("u", v.getDownloadUrl());
		assertEquals("1", v.getMust());

		WeatherInfo w = WeatherInfo.jsonTransformBean("重庆|重庆", new JSONObject("{dt:'20240601',pm2d5:{aqi:'50',pm2_5:'35',bg2:'b'},"
				+ "'重庆|重庆':[{week:'一',climate:'晴/多云'},{climate:'/雨'},{climate:'阴'}]}"));
		assertEquals("35", w.getPm2d5().getPm2_5());
		// The image is the part of climate before the slash, so 晴/多云 gives 晴. Text without a
		// slash, such as 阴, stays whole, and /雨, which starts with a slash, also comes back
		// unchanged.
		assertEquals("晴", w.getWeatherFuture().get(0).getImage());
		assertEquals("/雨", w.getWeatherFuture().get(1).getImage());
		assertEquals("阴", w.getWeatherFuture().get(2).getImage());
		// Without a pm2d5 object, getPm2d5 returns null.
		assertNull(WeatherInfo.jsonTransformBean("a|b", new JSONObject("{'a|b':[{}]}")).getPm2d5());
		try {
			// The city key must be present; asking for a missing one throws JSONException.
			WeatherInfo.jsonTransformBean("x|y", new JSONObject("{'a|b':[]}"));
			fail();
		} catch (org.json.JSONException expected) {
		}

		assertEquals("p.png", Advertisement.jsonTransformBean(new JSONObject("{thumb:'p.png'}")).getThumb());
	}
}
