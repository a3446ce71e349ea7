/*
 * Runs one HTTP GET or POST on an AsyncTask background thread and hands the converted result to
 * the UI thread. A subclass must supply three methods: convert2TypeParameter turns a 200 response
 * body into Model, onPostComplete receives that Model, and onTimeout handles timeouts.
 * catchErrorCode and exceptionUncaught are hooks with defaults. loading stores the method, URL and
 * parameters in fields and starts the task, and doInBackground reads those fields to choose get or
 * post. A non-200 status or any exception leaves the result null, so onPostComplete still runs,
 * but with null.
 */
package com.solsarix.base.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.solsarix.base.utils.HttpClientUtils;
import com.solsarix.base.utils.ValidatorUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 封装HTTP异步请求调用，子类需要实现几个抽象方法，按实际返回结果类型自定的对象类型
 * 
 * @param <Model>
 *            最终返回结果的对象
 */

public abstract class AsyncHttpRequest<Model> extends
		AsyncTask<Void, Integer, Model> {

	/** 默认HTTP请求 */
	private HttpClient httpClient;

	private Context context;

	private HttpMethod httpMethod;

	private Map<String, String> params;

	private String url;

	/**
	 * 实例化一个异步包装请求任务，包装HTTPClient请求到AsyncTask
	 * 
	 * @param context
	 */
	public AsyncHttpRequest(Context context) {
		this.context = context;
		// post sends with this client and setRequestTimeout checks it for null, while get asks
		// HttpClientUtils for a client on each call instead.
		this.httpClient = HttpClientUtils.getClient();
	}

	/**
	 * Call this once per instance, because AsyncTask.execute throws if the task has already been
	 * started. The fields are set before execute so that doInBackground sees them, and a null
	 * method gives a null result.
	 */
	public void loading(HttpMethod method, String url, Map<String, String> vars) {
		this.httpMethod = method;
		this.url = url;
		this.params = vars;
		this.execute();
	}

	/**
	 * 发起GET请求并返回文本结果
	 * 
	 * @param url
	 *            请求的绝对路径
	 * @param vars
	 *            请求的参数列表
	 */
	private Model get(String url, Map<String, String> vars) {
		if (url == null) {
			throw new NullPointerException("url");
		}
		String newUrl = "";
		try {
			String serialVariables = this.serializeVariables(vars);
			if (url.indexOf("?") != -1) {
				if ((url.indexOf("?") + 1) < url.length()) {
					newUrl = url + "&" + serialVariables;
				} else {
					newUrl += url + serialVariables;
				}
			} else {
				newUrl += url + "?" + serialVariables;
			}
			HttpGet get = new HttpGet(newUrl);
			HttpClient client = HttpClientUtils.getClient();
			HttpResponse httpResp = client.execute(get);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResp.getEntity();
				String result = EntityUtils.toString(entity);
				return this.convert2TypeParameter(result);
			} else {
				// The body is read all the same, so the connection goes back to the pool.
				if (httpResp.getEntity() != null)
					httpResp.getEntity().consumeContent();
				// catchErrorCode runs on the background thread, and get then falls through to
				// return null.
				this.catchErrorCode(httpResp.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			// exceptionUncaught sees every failure, including timeouts and exceptions thrown by
			// convert2TypeParameter; onTimeout is called in addition only for connect and socket
			// timeouts, also on the background thread.
			this.exceptionUncaught(e);
			if ((e instanceof ConnectTimeoutException)
					|| (e instanceof SocketTimeoutException)) {
				this.onTimeout();
			}
		}
		return null;
	}

	/**
	 * 序列化变量到HTTP GET请求串
	 * 
	 * @param vars
	 * @return
	 */
	private String serializeVariables(Map<String, String> vars) {
		if (!ValidatorUtils.isEmpty(vars)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (String key : vars.keySet()) {
				params.add(new BasicNameValuePair(key, vars.get(key)));
			}
			// Pairs are form-encoded in UTF-8 and joined with "&" in the map's key iteration
			// order, so {a="x y"} gives "a=x+y".
			return URLEncodedUtils.format(params, "utf-8");
		} else {
			return "";
		}
	}

	/**
	 * 发起POST请求并返回文本结果
	 * 
	 * @param url
	 * @param vars
	 * @return
	 */
	private Model post(String url, Map<String, String> vars) {
		if (url == null) {
			throw new NullPointerException("url");
		}
		try {
			HttpPost post = new HttpPost(url);
			// With null or empty vars the POST is sent with no body.
			if (ValidatorUtils.notEmpty(vars)) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (String key : vars.keySet()) {
					params.add(new BasicNameValuePair(key, vars.get(key)));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				post.setEntity(entity);
			}
			HttpResponse httpResp = httpClient.execute(post);
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResp.getEntity();
				String result = EntityUtils.toString(entity);
				return this.convert2TypeParameter(result);
			} else {
				// The body is read all the same, so the connection goes back to the pool.
				if (httpResp.getEntity() != null)
					httpResp.getEntity().consumeContent();
				// As in get, the result stays null after this hook runs.
				this.catchErrorCode(httpResp.getStatusLine().getStatusCode());
			}

		} catch (Exception e) {
			this.exceptionUncaught(e);
			if ((e instanceof ConnectTimeoutException)
					|| (e instanceof SocketTimeoutException)) {
				this.onTimeout();
			}
		}
		return null;
	}

	/**
	 * 此方法已提供缺省实现，响应状态码不是200时被调用
	 * 
	 * @param error
	 *            HTTP错误代码
	 */
	public void catchErrorCode(int error) {
		// do nothing for default
	}

	/**
	 * 此方法已提供缺省实现，请求过程中出现异常时被调用
	 * 
	 * @param throwable
	 *            未捕获的错误
	 */
	public void exceptionUncaught(Throwable throwable) {
		// Subclasses override this to report failures; by default the stack trace is only printed.
		throwable.printStackTrace();
	}

	@Override
	protected Model doInBackground(Void... args) {
		Model result = null;
		// A null method, or neither GET nor POST, skips the request and returns null.
		if (httpMethod != null) {
			if (httpMethod == HttpMethod.GET) {
				result = get(url, params);
			} else if (httpMethod == HttpMethod.POST) {
				result = post(url, params);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostExecute(final Model result) {
		// onPostExecute already runs on the main thread, so the Handler posts onPostComplete as a
		// later message on the main looper instead of calling it directly.
		Handler mHandler = new Handler(this.context.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				onPostComplete(result);
			}
		});
	}

	/**
	 * 请求超时时调用
	 * 
	 */
	public abstract void onTimeout();

	/**
	 * 请求后操作,本方法在UI线程中被调用
	 * 
	 * @param result
	 *            封装的结果参数
	 */
	public abstract void onPostComplete(Model result);

	/**
	 * 将结果转换成自定义的对象
	 * 
	 * @param responseContent
	 *            请求响应体返回的内容
	 * @return 返回最终的模型对象
	 */
	public abstract Model convert2TypeParameter(String responseContent);

	/**
	 * The timeout goes through the static HttpClientUtils.setHttpRequestTimeout, not through this
	 * object's client, whose null check only gates the call. Call this before loading so the
	 * setting is in place when the request runs.
	 */
	public void setRequestTimeout(int milliseconds) {
		if (httpClient != null) {
			HttpClientUtils.setHttpRequestTimeout(milliseconds);
		}
	}

}
