/*
 * Shows a fixed about page in a WebView under a simple header whose left button closes the
 * activity. initView sets up JavaScript, DOM storage and an application cache in a private app
 * directory, installs both inner clients, then posts the first load. MonitorWebClient reports load
 * errors in a toast, steps back in history and routes link clicks, while AppCacheWebChromeClient
 * grows the cache quota on demand. onPause and onResume share the pause flag so WebView timers
 * resume only after this activity paused them.
 */
package com.news.app.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jc.news.R;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.ui.SimpleHeader;

import java.io.File;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

/**
 * 使用的是异步的方式来完成页面的展现
 */
@ContentView(R.layout.about)
public class About extends UmenAnalyticsActivity{
	
	private static final String URL="http://app.news.example/about.html";
	@InjectView(R.id.main_container)
	private WebView mContainer;
	@InjectFragment(R.id.simple_header)
	private SimpleHeader mHeader;
	
	/**
	 * Set in onPause and cleared in onResume; it is false until the first pause, so the onResume
	 * that follows onCreate does not call resumeTimers.
	 */
	private boolean pause=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		mHeader.getTitle().setText(R.string.about);
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				About.this.finish();
			}
		});

		WebSettings webSettings = mContainer.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setDomStorageEnabled(true);

		webSettings.setRenderPriority(RenderPriority.HIGH);
		File webDirFile = this.getDir("netCache", Context.MODE_PRIVATE);
		String cachePath = webDirFile.getAbsolutePath();
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(cachePath);
		// 64*1024*1024 = 67,108,864 bytes, a 64 MiB cap.
		webSettings.setAppCacheMaxSize(64*1024*1024);
		// A cached copy is used whenever one exists, even an expired one, and the network only
		// when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mContainer.setWebViewClient(new MonitorWebClient());
		mContainer.setWebChromeClient(new AppCacheWebChromeClient());
		// WebView calls belong on the UI thread; the load itself runs asynchronously.
		mContainer.post(new Runnable(){
			@Override
			public void run() {
				mContainer.loadUrl(URL);
			}
		});
	}
	
	private class AppCacheWebChromeClient extends WebChromeClient {
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice what was asked: a request for 3 MB leaves a 6 MB quota.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	}

	private class MonitorWebClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast toast = Toast.makeText(About.this.getBaseContext(),
					"Oh no! " + description, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			// Stops the failed load and blanks the view before stepping back; anything thrown here
			// is ignored so the back step still runs.
			try {
				mContainer.stopLoading();
				mContainer.clearView();
			} catch (Exception e) {
			}
			if (mContainer.canGoBack()) {
				mContainer.goBack();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		/**
		 * For the about URL itself this returns false and the WebView loads it normally; any other
		 * link is loaded in this same view and true is returned.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e(getClass().getSimpleName(), "website= " + url);
			String processUrl = url;
			if (!processUrl.startsWith("http://") && !processUrl.startsWith("https://")) {
				processUrl = "http://" + processUrl;
			}
			boolean loadable = true;
			if (URL.equals(url)) {
				loadable = false;
			} else {
				view.loadUrl(processUrl);
			}
			return loadable;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mContainer != null) {
			mContainer.pauseTimers();
			mContainer.onPause();
			pause = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mContainer != null) {
			if (pause) {
				mContainer.resumeTimers();
				mContainer.onResume();
				pause = false;
			}
		}
	}
}
