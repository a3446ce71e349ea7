package com.news.app.service;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.Base64;

import com.google.inject.Injector;
import com.news.app.api.ApiAction;
import com.news.app.core.CacheModule;
import com.news.app.domain.FavoriteNews;
import com.news.app.entity.City;
import com.news.app.entity.News;
import com.solsarix.base.bean.PageRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private Application app;
	private Injector injector;
	private CacheModule cache;
	private HttpClient client;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		injector = RoboGuice.getInjector(app);
		cache = injector.getInstance(CacheModule.class);
		Field f = ApiAction.class.getDeclaredField("httpclient");
		f.setAccessible(true);
		client = (HttpClient) f.get(null);
	}

	@After
	public void online() {
		client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	/** Routes ApiAction through a proxy host that does not resolve: UnknownHostException. */
	private void offline() {
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("offline.invalid"));
	}

	private void cached(String key, java.io.Serializable value, long ageHours) {
		cache.saveObject(value, key);
		app.getFileStreamPath(key).setLastModified(System.currentTimeMillis() - ageHours * 3600000L);
	}

	@Test
	public void newsServiceCachesExpiresRefreshesAndFallsBackOffline() {
		NewsService s = injector.getInstance(NewsService.class);
		PageRequest page = new PageRequest(1, 10);
		assertEquals("211", s.find("2", page, false).get(0).getId());
		News marker = new News();
		marker.setId("m");
		ArrayList<News> old = new ArrayList<>();
		old.add(marker);
		cached("news_2_page_1", old, 5);
		assertEquals("m", s.find("2", page, false).get(0).getId());
		assertEquals("211", s.find("2", page, true).get(0).getId());
		cached("news_2_page_1", old, 7);
		assertEquals("211", s.find("2", page, false).get(0).getId());
		cached("news_2_page_1", old, 7);
		offline();
		assertEquals("m", s.find("2", page, true).get(0).getId());
		cached("topnews_3", old, 7);
		assertEquals("m", s.findTops("3", true).get(0).getId());
		assertNull(s.findOne("202"));
		online();
		List<News> tops = s.findTops("3", false);
		assertTrue(tops.size() > 0 && tops.size() <= 5);
		assertEquals("3", tops.get(0).getCatId());
		News one = s.findOne("202");
		assertEquals("202", one.getId());
		assertTrue(one.getRelated().length > 0);
		assertNotEquals("202", one.getRelated()[0].getId());
	}

	@Test
	public void weatherServiceCachesExpiresAndFallsBackOffline() {
		WeatherService s = injector.getInstance(WeatherService.class);
		City cq = WeatherService.DEFAULT_CITY;
		assertSame(cq, s.getCity());
		assertEquals(4, s.findWeather(cq, false).getWeatherFuture().size());
		City bj = new City();
		bj.setpName("北京");
		bj.setcName("北京");
		bj.setBaseEncode(Base64.encodeToString("北京|北京".getBytes(), Base64.NO_WRAP));
		s.saveCity(bj);
		assertEquals("北京", s.getCity().getcName());
		assertEquals("85", s.findWeather(bj, false).getPm2d5().getAqi());
		assertEquals("28", s.findWeather(bj, true).getPm2d5().getAqi());
		app.getFileStreamPath("weather_info").setLastModified(System.currentTimeMillis() - 25 * 3600000L);
		assertEquals("85", s.findWeather(cq, false).getPm2d5().getAqi());
		String today = s.findOne(cq).getWeek();
		app.getFileStreamPath("weather_info").setLastModified(System.currentTimeMillis() - 25 * 3600000L);
		offline();
		assertEquals("85", s.findWeather(bj, true).getPm2d5().getAqi());
		assertEquals(today, s.findOne(bj).getWeek());
		online();
		City unknown = new City();
		unknown.setBaseEncode("eHx5");
		assertNull(s.findWeather(unknown, true));
		ArrayList<City> cities = s.findAllCity();
		assertTrue(cities.size() > 10);
		assertTrue(cache.isReadDataCache("city_list"));
	}

	@Test
	public void favoritesSaveCheckRemoveAndPageNewestFirst() {
		FavoriteService s = injector.getInstance(FavoriteService.class);
		for (int i = 1; i <= 12; i++) {
			News n = new News();
			n.setId("f" + i);
			n.setModelId("2");
			n.setUpdateTime(i * 1000L);
			n.setImages(new String[] { "a" + i, "b" });
			assertTrue(s.save(FavoriteService.converterToFavoriteNews(n)));
		}
		FavoriteNews dup = new FavoriteNews();
		dup.setId("f1");
		assertFalse(s.save(dup));
		assertFalse(s.save(null));
		assertTrue(s.contains("f3"));
		List<FavoriteNews> first = s.findAll(new PageRequest(0, 10)).getContent();
		assertEquals(10, first.size());
		assertEquals("f12", first.get(0).getId());
		assertEquals("f3", first.get(9).getId());
		List<FavoriteNews> second = s.findAll(new PageRequest(1, 10)).getContent();
		assertEquals("f2", second.get(0).getId());
		assertArrayEquals(new String[] { "a1", "b" }, FavoriteService.converterToNews(second.get(1)).getImages());
		s.delete("f3");
		assertFalse(s.contains("f3"));
		assertEquals(11, s.getTotalCount());
	}
}
