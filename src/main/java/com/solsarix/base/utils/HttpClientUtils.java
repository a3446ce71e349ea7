/*
 * Holds one HttpClient for the whole process, built once in the static block with 30-second
 * timeouts, an 8 KB socket buffer and a thread-safe pooled connection manager for http on port 80
 * and https on port 443. The image methods download a URL's body into a byte array through that
 * client and can report percentage progress to a listener. getClient hands out the same instance,
 * so every caller shares its pool and settings. setHttpRequestTimeout changes the params object
 * the client was built with.
 */
package com.solsarix.base.utils;

import com.news.app.core.ISimple;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Http请求工具类。
 * 该类封装了Apache(HttpClient)，使之简单易用。
 */
public class HttpClientUtils {

	public static final String HTTP_HEADER = "http:";

	protected static boolean isDebug = true;

	/** 请求超时 */
	private static final int REQUEST_TIMEOUT = 30 * 1000;
	/** 读取超时 */
	private static final int SO_TIMEOUT = 30 * 1000;

	private static HttpParams httpParams = null;
	protected static HttpClient httpclient = null;

	static {
		/* HttpClient Parameters Setting */
		httpParams = new BasicHttpParams();

		// The connection timeout limits how long connecting may take, the socket timeout limits
		// each wait for data, and the ConnManagerParams timeout below limits the wait for a free
		// pooled connection.
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		ConnManagerParams.setTimeout(httpParams, REQUEST_TIMEOUT);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schReg), httpParams);
	}

	/**
	 * 设置请求超时时间
	 * @param timeoutMilliseconds 超时时间（毫秒）
	 */
	public static void setHttpRequestTimeout(int timeoutMilliseconds){
		// This changes the connect and read timeouts for every user of the shared params, but
		// leaves the pool-wait timeout set in the static block unchanged.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMilliseconds);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutMilliseconds);
	}
	
	/**
	 * <p>下载图片</p>
	 * @param uri	图片完整地址
	 * @return		byte[]
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static byte[] image(String uri) throws ClientProtocolException, IOException {
		return image(uri, null);
	}
	
	/**
	 * <p>下载图片</p>
	 * @param uri	图片完整地址
	 * @param listener 文件下载状态监听器
	 * @return		byte[]
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static byte[] image(String uri, ISimple.FileDownloadStateListener listener) throws ClientProtocolException, IOException {
		if (ValidatorUtils.isEmpty(uri)) throw new IllegalArgumentException("uri must cannot be null!");
		
		if(!(uri.indexOf(HTTP_HEADER) != -1 || uri.indexOf("https:") != -1)){
			uri = HTTP_HEADER + "//" + uri;
		}
		HttpGet httpRequest = new HttpGet(uri);
        HttpResponse httpResp = httpclient.execute(httpRequest);

        if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                // Wrapping the entity in a buffered entity reads the body so that its length and
                // content can be taken from the wrapper.
                BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(httpResp.getEntity());
                long length = bufferedHttpEntity.getContentLength();
                // A body of zero length falls through to the null return, the same as a non-200
                // status.
                if (length > 0) {
                    InputStream in = bufferedHttpEntity.getContent();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int downloaded = 0, size = 0;
                    while ((size = in.read(buff)) != -1) {
                    	downloaded += size;
                        out.write(buff, 0, size);
                        if (null != listener) {
	                        // The float division keeps the fraction before scaling, so 512 of 2048
	                        // bytes reports 25; integer division would report 0 until the download
	                        // finished.
	                        int progress = (int)((float)downloaded/length * 100);
	                        listener.onProgress(progress);
						}
                    }
                    return out.toByteArray();
                }
        } else if (httpResp.getEntity() != null) {
                // The body of any other reply is read too, so the connection goes back to the pool.
                httpResp.getEntity().consumeContent();
        }
        return null;
	}
	
	/**
	 * <p>获取默认HTTPClient</p>
	 * @return
	 */
	public static HttpClient getClient() {
		// Returns the same shared instance each time, so any settings a caller changes on it
		// affect every other caller.
		return httpclient;
	}
	
	/**
	 * <p>获取默认Http请求头信息</p>
	 * @return
	 */
	public static Header[] getDefaultHeaders() {
		// A fixed user-agent header; the image methods do not add it to their own requests.
		return new Header[]{new BasicHeader("user-agent", "acme-mobile")};
	}
}
