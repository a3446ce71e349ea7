/*
 * Exercises the news, weather and favorite services against the app's injected cache, while
 * switching the network between normal, unreachable-host and failing-server modes. The services
 * and the CacheModule both come from the same RoboGuice injector, so the test reads and writes the
 * same cache entries the services use. The cached helper writes an entry and backdates its file.
 * That lets the tests place entries on either side of a service's freshness limit without waiting.
 * The @After hook puts the network back, so a failure mode set in one test never reaches the next.
 */
package com.news.app.service;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.Base64;

import com.google.inject.Injector;
import com.news.app.api.Network;
import com.news.app.core.CacheModule;
import com.news.app.domain.FavoriteNews;
import com.news.app.entity.City;
import com.news.app.entity.News;
import com.solsarix.base.bean.PageRequest;

import java.util.ArrayList;
import java.util.List;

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

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		injector = RoboGuice.getInjector(app);
		cache = injector.getInstance(CacheModule.class);
	}

	@After
	public void online() {
		Network.restore();
	}

	private static City city(String province, String name) {
		City c = new City();
		c.setpName(province);
		c.setcName(name);
		// The weather cache key is "weather_info_" plus this value, so cities that differ in
		// province or name get separate entries; NO_WRAP keeps the encoding on one line.
		c.setBaseEncode(Base64.encodeToString((province + "|" + name).getBytes(), Base64.NO_WRAP));
		return c;
	}

	private void cached(String key, java.io.Serializable value, long ageHours) {
		cache.saveObject(value, key);
		// Age is set through the file's modification time, which needs the cache to keep each key
		// as a file of that name in the app's files directory; for 5 hours the time moves back 5 ×
		// 3,600,000 = 18,000,000 ms.
		app.getFileStreamPath(key).setLastModified(System.currentTimeMillis() - ageHours * 3600000L);
	}

	@Test
	public void newsServiceCachesExpiresRefreshesAndFallsBackOffline() {
		NewsService s = injector.getInstance(NewsService.class);
		PageRequest page = new PageRequest(1, 10);
		// Nothing is cached yet, so the first page of category 2 is fetched; its first item is
		// 211.
		assertEquals("211", s.find("2", page, false).get(0).getId());
		News marker = new News();
		marker.setId("m");
		ArrayList<News> old = new ArrayList<>();
		old.add(marker);
		cached("news_2_page_1", old, 5);
		// A 5-hour-old entry still counts as fresh: without a forced refresh the cached marker
		// comes back instead of a fetch.
		assertEquals("m", s.find("2", page, false).get(0).getId());
		assertEquals("211", s.find("2", page, true).get(0).getId());
		// The forced refresh above overwrote the entry with fetched data, so the marker is written
		// again, this time 7 hours old, which is past the limit and leads to a fetch.
		cached("news_2_page_1", old, 7);
		assertEquals("211", s.find("2", page, false).get(0).getId());
		// The fetch just above stored fresh data again, so the stale marker is put back before
		// going offline.
		cached("news_2_page_1", old, 7);
		Network.unknownHost();
		// With the host unreachable, even a forced refresh falls back to the stale cached page
		// rather than failing.
		assertEquals("m", s.find("2", page, true).get(0).getId());
		cached("topnews_3", old, 7);
		assertEquals("m", s.findTops("3", true).get(0).getId());
		// The single article was never cached, so offline it comes back null.
		assertNull(s.findOne("202"));
		// a server that fails keeps the cached pages too, and a page never fetched is not cached empty
		Network.serverDown();
		assertEquals("m", s.find("2", page, true).get(0).getId());
		assertEquals("m", s.findTops("3", true).get(0).getId());
		// Page 2 was never fetched, so with the server failing there is nothing to fall back to
		// and the list is empty.
		assertTrue(s.find("2", new PageRequest(2, 10), false).isEmpty());
		online();
		// The failed fetches left the cached page 1 untouched.
		assertEquals("m", ((List<News>) cache.readObject("news_2_page_1")).get(0).getId());
		// Page 2 now fetches normally, which shows the empty result above was not stored as a
		// fresh entry.
		assertEquals("221", s.find("2", new PageRequest(2, 10), false).get(0).getId());
		List<News> tops = s.findTops("3", false);
		// The top news list for a category holds between one and five items.
		assertTrue(tops.size() > 0 && tops.size() <= 5);
		assertEquals("3", tops.get(0).getCatId());
		News one = s.findOne("202");
		assertEquals("202", one.getId());
		assertTrue(one.getRelated().length > 0);
		// The related list of an article does not start with the article itself.
		assertNotEquals("202", one.getRelated()[0].getId());
	}

	@Test
	public void weatherServiceCachesExpiresAndFallsBackOffline() {
		WeatherService s = injector.getInstance(WeatherService.class);
		City cq = WeatherService.DEFAULT_CITY;
		// Before any city is saved, the service hands back this very default object.
		assertSame(cq, s.getCity());
		assertEquals(4, s.findWeather(cq, false).getWeatherFuture().size());
		City bj = city("北京", "北京");
		s.saveCity(bj);
		assertEquals("北京", s.getCity().getcName());
		// each city has its own weather, even while another city's is fresh
		assertEquals("28", s.findWeather(bj, false).getPm2d5().getAqi());
		assertEquals("28", s.findWeather(bj, true).getPm2d5().getAqi());
		String cqKey = "weather_info_" + cq.getBaseEncode();
		// Stores the other city's weather under the default city's key, 25 hours old. Getting 85
		// rather than 28 below shows that this age counts as expired, so the entry is refetched
		// and replaced.
		cached(cqKey, s.findWeather(bj, false), 25);
		assertEquals("85", s.findWeather(cq, false).getPm2d5().getAqi());
		String today = s.findOne(cq).getWeek();
		// Ages the freshly fetched entry again, so the offline call below has only a stale entry
		// to use.
		app.getFileStreamPath(cqKey).setLastModified(System.currentTimeMillis() - 25 * 3600000L);
		Network.unknownHost();
		assertEquals("85", s.findWeather(cq, true).getPm2d5().getAqi());
		// Offline, findOne for the saved city still answers from its cache, with the same week
		// value as the default city.
		assertEquals(today, s.findOne(bj).getWeek());
		online();
		// a city the server has no forecast for gets no weather, and none is kept for it
		City ali = city("西藏", "阿里");
		assertNull(s.findOne(ali));
		// Asked twice because a failed lookup must not leave an entry that a second call would
		// return.
		assertNull(s.findOne(ali));
		assertNull(s.findWeather(ali, false));
		City unknown = new City();
		// A city with only an encoded key set, which the server has no forecast for.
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
			// Update times run from 1000 to 12000 ms, so f12 is the newest and sorts first.
			assertTrue(s.save(FavoriteService.converterToFavoriteNews(n)));
		}
		FavoriteNews dup = new FavoriteNews();
		dup.setId("f1");
		// Only the id is set; a save with an id already stored is refused.
		assertFalse(s.save(dup));
		assertFalse(s.save(null));
		assertTrue(s.contains("f3"));
		// Favorite pages start at zero, unlike the news pages above: page 0 holds f12 down to f3,
		// and page 1 holds the last two, f2 and f1.
		List<FavoriteNews> first = s.findAll(new PageRequest(0, 10)).getContent();
		assertEquals(10, first.size());
		assertEquals("f12", first.get(0).getId());
		assertEquals("f3", first.get(9).getId());
		List<FavoriteNews> second = s.findAll(new PageRequest(1, 10)).getContent();
		assertEquals("f2", second.get(0).getId());
		// f1's image array survives the round trip through FavoriteNews and back to News.
		assertArrayEquals(new String[] { "a1", "b" }, FavoriteService.converterToNews(second.get(1)).getImages());
		s.delete("f3");
		assertFalse(s.contains("f3"));
		// Twelve saved minus one deleted.
		assertEquals(11, s.getTotalCount());
	}
}
