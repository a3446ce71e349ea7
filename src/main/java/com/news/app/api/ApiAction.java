/*
 * Wraps the news site's HTTP endpoints as one-shot calls: each method builds a URL from
 * API_HTTP_URL, API_DOMAIN or, for weather, a fixed outside host, and runs it through the shared
 * client. The static block builds that client once at class load with a thread-safe pooled
 * connection manager, so calls from several threads share its connections and timeouts. feedback
 * alone sends a UTF-8 form POST; every other call is a GET. thumbPic returns image bytes and can
 * report download percent to a listener, while newsHitsUpdated and replyComment return only
 * whether the status was 200.
 */
package com.news.app.api;

import android.util.Log;

import com.news.app.core.ISimple;
import com.solsarix.base.utils.ValidatorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers for the news server, all sharing one HttpClient. Each call blocks until the
 * response arrives, so call them off the main thread. Most return the body text on status 200 and
 * null for any other status, whose body is still consumed so that its connection goes back to the
 * pool. Network failures propagate as IOException.
 */
public class ApiAction {
	/**
	 * Base for relative thumbnail paths and for the feedback, hits and comment endpoints.
	 */
	public static final String API_DOMAIN = "http://app.news.example";
	/**
	 * Each content call appends &a= with its own action name and parameters to this base; for
	 * example allCategory requests this URL followed by &a=cats.
	 */
	protected static final String API_HTTP_URL = "http://app.news.example/index.php?s=mobile&c=content";
	/**
	 * thumbPic uses any uri that contains this text anywhere unchanged and treats every other uri
	 * as a path under API_DOMAIN.
	 */
	public static final String HTTP_HEADER = "http:";
	/**
	 * Pool cap across all routes; the per-route cap set below is 10.
	 */
	private final static int DEFAULT_MAX_CONNECTIONS = 30;
	/**
	 * When true, each successful body is logged in full; it is protected and not final, so code in
	 * this package or a subclass can change it at run time.
	 */
	protected static boolean isDebug = true;
	/**
	 * Created once by the static block below and shared by every call, from any thread.
	 */
	protected static HttpClient httpclient;
	private static final String tag = ApiAction.class.getSimpleName();
	static {
		HttpParams params = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 20000;
		// A connection attempt gives up after 20 s and a stalled read after 25 s; either surfaces
		// as an IOException from execute.
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 25000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// Set the timeout in milliseconds used when retrieving a connection
		// from the ThreadSafeClientConnManager.
		ConnManagerParams.setTimeout(params, 30000);
		// Set the maximum number of connections per route.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
		// Caps 10 connections per route and 30 overall; an eleventh parallel request on one route
		// waits for a free connection up to the 30000 ms pool timeout above, then fails with an
		// IOException.
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTIONS);
		SchemeRegistry schReg = new SchemeRegistry();
		// http and https are mapped to plain and TLS sockets with default ports 80 and 443; a URL
		// with any other scheme has no registered factory and fails.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		// Every request in this class goes through this client and its pool.
		httpclient = new DefaultHttpClient(conMgr, params);
	}

	/**
	 * 获取某城市的天气
	 * 
	 * @param postCode
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String weather(String postCode) throws ClientProtocolException, IOException {
		// The postal code goes into the path unencoded, on a host separate from API_DOMAIN.
		String url = String.format("http://c.m.163.com/nc/weather/%s.html", postCode);
		Log.d(tag, "Request Url : " + url);
		HttpGet get = new HttpGet(url);
		HttpResponse resp = httpclient.execute(get);
		// A non-200 body is consumed first to free the connection, and the ternary below then
		// yields null; on 200 the body is decoded to text.
		if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK && resp.getEntity() != null)
			resp.getEntity().consumeContent();
		return resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? EntityUtils.toString(resp.getEntity())
				: null;
	}

	/**
	 * 获取所有的栏目
	 * 
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */

	public static String allCategory() throws ClientProtocolException, IOException {
		// The bare category query, with no parameters; success and failure are handled like every
		// content call below.
		String url = API_HTTP_URL + "&a=cats";
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			// EntityUtils.toString reads the body to its end, which also releases the pooled
			// connection, and decodes it with the charset named in the response's Content-Type.
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 获取所有的信息
	 * 
	 * @param categoryId
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String allNewsWithCategory(String categoryId) throws ClientProtocolException, IOException {
		return allNewsWithCategory(categoryId, 0, 10);
	}

	/**
	 * 获取某栏目的信息
	 * 
	 * @param categoryId
	 * @param start
	 * @param limit
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String allNewsWithCategory(String categoryId, int start, int limit) throws ClientProtocolException,
			IOException {
		// Example: categoryId "1", start 20, limit 10 gives API_HTTP_URL +
		// "&a=list&catid=1&offset=20&count=10"; categoryId is inserted unencoded.
		String url = String.format(Locale.getDefault(), API_HTTP_URL + "&a=list&catid=%s&offset=%d&count=%d",
				categoryId, start, limit);
		Log.d(tag, "Request Url : " + url);

		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 获取某条新闻
	 * 
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String articleDetail(String id) throws ClientProtocolException, IOException {
		// The id is inserted unencoded, so it must already be URL-safe.
		String url = String.format(Locale.getDefault(), API_HTTP_URL + "&a=show&id=%s", id);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 获取某栏目的头条新闻
	 * 
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String topNews(String id) throws ClientProtocolException, IOException {
		// The query fixes mun=5 next to the category id, which is inserted unencoded.
		String url = String.format(Locale.getDefault(), API_HTTP_URL + "&a=top&mun=5&catid=%s", id);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 获取缩略图
	 * 
	 * @param uri
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static byte[] thumbPic(String uri) throws ClientProtocolException, IOException {
		// Loads without progress reporting; see the two-argument form.
		return thumbPic(uri, null);
	}

	/**
	 * 
	 * @param uri
	 * @param fileDownloadStateListener
	 *            监听下载状态
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static byte[] thumbPic(String uri, ISimple.FileDownloadStateListener fileDownloadStateListener)
			throws ClientProtocolException, IOException {
		// Fails fast, before any request, when ValidatorUtils.isEmpty reports the uri empty.
		if (ValidatorUtils.isEmpty(uri)) {
			throw new IllegalArgumentException("uri must cannot be null!");
		}
		if (isDebug)
			Log.d(tag, "Load thumb picture uri : " + uri);
		byte[] picData = null;
		String requestUrl;
		if (uri.indexOf(HTTP_HEADER) != -1)
			requestUrl = uri;
		else
			requestUrl = API_DOMAIN + '/' + uri;
		HttpGet httpRequest = new HttpGet(requestUrl);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// BufferedHttpEntity reads the whole body into memory when the wrapped entity is not
			// repeatable or its length is unknown, so getContentLength returns the real size even
			// without a Content-Length header, and the progress division below has a total.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(httpResp.getEntity());
			long total = bufferedHttpEntity.getContentLength();
			// A zero-length body returns null, like a non-200 status, and keeps total from being
			// zero in the percentage.
			if (total <= 0) {
				return picData;
			}
			InputStream in = bufferedHttpEntity.getContent();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The buffered data is copied out 1024 bytes at a time, one progress call per read.
			byte[] buff = new byte[1024];
			long count = 0;
			int len = 0;
			while ((len = in.read(buff)) != -1) {
				count += len;
				out.write(buff, 0, len);
				if (fileDownloadStateListener != null) {
					// The float cast avoids integer division: with total 4096, the first 1024-byte
					// read reports 1024 / 4096 * 100 = 25, and the last reports 100 once count
					// reaches total.
					fileDownloadStateListener.onProgress((int) ((float) count / total * 100));
				}
			}
			picData = out.toByteArray();
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return picData;
	}

	/**
	 * 发布
	 * 
	 * @param name
	 * @param email
	 * @param address
	 * @param content
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String feedback(String name, String tel, String email, String address, String content)
			throws ClientProtocolException, IOException {
		// Unlike the other calls, this sends a form POST and writes no request URL to the log.
		String url = API_DOMAIN + "/index.php?s=gbook&a=post";
		HttpPost post = new HttpPost(url);
		// Declares the body as a UTF-8 form; UrlEncodedFormEntity below encodes every pair in
		// UTF-8 to match.
		post.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("data[name]", name));
		params.add(new BasicNameValuePair("data[tel]", tel));
		params.add(new BasicNameValuePair("data[email]", email));
		params.add(new BasicNameValuePair("data[address]", address));
		params.add(new BasicNameValuePair("data[content]", content));
		params.add(new BasicNameValuePair("data[content]", content));
		params.add(new BasicNameValuePair("submit", "提交"));
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		post.setEntity(formEntity);
		HttpResponse httpResp = httpclient.execute(post);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 文章点击 数自增长
	 * 
	 * @param id
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static boolean newsHitsUpdated(String id) throws ClientProtocolException, IOException {
		// Uses the api controller on API_DOMAIN rather than API_HTTP_URL; the id is inserted
		// unencoded.
		String url = String.format(Locale.getDefault(), API_DOMAIN + "/index.php?c=api&a=hits&id=%s", id);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		// Returns true only for status 200. The body is read so that the connection goes back to the pool.
		EntityUtils.toString(httpResp.getEntity());
		// A 404 or 500 returns false rather than throwing.
		return httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
	}

	/**
	 * 对文章发表评论
	 * 
	 * @param id
	 * @param content
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String comment(String id, String content) throws ClientProtocolException, IOException {
		// Content is URL-encoded as UTF-8, so "a b" becomes "a+b" and non-ASCII text becomes %XX
		// bytes; a null content skips encoding and String.format writes it as the text null.
		String encodeContent = content == null ? null : URLEncoder.encode(content, HTTP.UTF_8);
		String url = String.format(Locale.getDefault(), API_DOMAIN + "/index.php?s=comment&a=add&contentid=%s&content=%s",
				id, encodeContent);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 获取文章评论
	 * 
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String getComment(String id) throws ClientProtocolException, IOException {
		// The query fixes num=10; the id is inserted unencoded.
		String url = String.format(
				API_DOMAIN + "/index.php?s=comment&a=aclist&contentid=%s&num=10", id);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);

		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 支持某个评论
	 * 
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String supportComment(String id) throws ClientProtocolException, IOException {
		// Differs from oppositionComment only in type=1 here versus type=0 there.
		String url = String.format(
				API_DOMAIN + "/index.php?s=comment&a=cd&commentid=%s&type=1", id);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 反对某个评论
	 * 
	 * @param id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String oppositionComment(String id) throws ClientProtocolException, IOException {
		// type=0 is the only difference from supportComment.
		String url = String.format(
				API_DOMAIN + "/index.php?s=comment&a=cd&commentid=%s&type=0", id);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 回复某个评论
	 * 
	 * @param id
	 * @param content
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static boolean replyComment(String id, String content) throws ClientProtocolException, IOException {
		// Unlike comment, content is not null-checked: URLEncoder.encode throws
		// NullPointerException on null, before any request is sent.
		String encodeContent = URLEncoder.encode(content, HTTP.UTF_8);

		String url = String.format(
				API_DOMAIN + "/index.php?s=comment&a=reply&commentid=%s&content=%s", id, encodeContent);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		// Only the status is checked; the body is read so that the connection goes back to the pool.
		EntityUtils.toString(httpResp.getEntity());
		return httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
	}

	public static String search(String keywords) throws ParseException, IOException {
		// Keywords are URL-encoded as UTF-8, so "news today" is sent as kw=news+today; null
		// keywords appear as the text null.
		String encodeKeywords = keywords == null ? null : URLEncoder.encode(keywords, HTTP.UTF_8);
		String url = String.format(API_HTTP_URL + "&a=search&kw=%s", encodeKeywords);
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 获取所有广告
	 * 
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String advertisement() throws ClientProtocolException, IOException {
		// A fixed query with posid=7 and no parameters; it writes no request URL to the log.
		String url = API_HTTP_URL + "&a=top&posid=7";
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}

	/**
	 * 获取最新版本信息
	 * 
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String appVersion() throws ClientProtocolException, IOException {
		// Takes no parameters; the reply is returned as text like the other content calls.
		String url = API_HTTP_URL + "&a=version";
		Log.d(tag, "Request Url : " + url);
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResp = httpclient.execute(httpRequest);
		String s = null;
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResp.getEntity();
			s = EntityUtils.toString(entity);
			if (isDebug)
				Log.d(tag, s);
		} else if (httpResp.getEntity() != null) {
			httpResp.getEntity().consumeContent();
		}
		return s;
	}
}
