/*
 * Searches news by the typed keywords and lists the matches by title and time. Tapping a match
 * opens the gallery or the article screen. A button click runs search, which shows a loading
 * dialog, hides the keyboard and fetches on a new thread. The reply is parsed on that thread and
 * handed to the UI thread through mHandler, which closes the dialog and then either fills the
 * adapter or toasts a failure. The keywords are read once per click, so later edits don't change a
 * search that is already running.
 */
package com.news.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jc.news.R;
import com.news.app.api.ApiAction;
import com.news.app.entity.News;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.ui.article.ArticleDetail;
import com.news.app.ui.pic.PictureGallery;
import com.news.app.utils.DateUtil;
import com.solsarix.base.utils.ValidatorUtils;
import com.news.app.widget.LoadingDialog;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.kevinsawicki.wishlist.Toaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.search)
public class SearchContent extends UmenAnalyticsActivity {
	
	@InjectFragment(R.id.simple_header)
	private SimpleHeader mHeader;
	
	@InjectView(R.id.search_keywords)
	private EditText mKeywords;
	
	@InjectView(R.id.search_result)
	private ListView mListView;
	
	@InjectView(R.id.search_btn)
	private Button mSearchButton;
	
	private Activity activity;
	private SearchResultListAdapter mAdapter;
	
	private LoadingDialog mLoading;
	
	/**
	 * Created on the UI thread when the activity is built, so runnables posted from the search
	 * thread run where views can be touched.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Built before init so that search can show it.
		mLoading = new LoadingDialog(this);
		init();
	}
	
	private void init(){
		mHeader.getTitle().setText(R.string.search_title);		
		
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mAdapter = new SearchResultListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				News news = (News)parent.getItemAtPosition(position);
				// Model type 2 goes to the gallery. Any other type goes to the article detail,
				// with the search title as its category name.
				if(news.getModelType()==2){
					Intent intent = new Intent(activity, PictureGallery.class);
					intent.putExtra("id", news.getId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(activity,ArticleDetail.class);
					intent.putExtra("catName",getString(R.string.search_title));
					intent.putExtra("id", news.getId());
					startActivity(intent);				
				}
			}
		});
		// The keyboard is shown when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();				
			}
		});
	}
	
	private void search(){
		final String keywords = mKeywords.getText().toString();
		// Empty keywords do nothing: no dialog and no request.
		if(!ValidatorUtils.isEmpty(keywords)){
			mLoading.show();
			// The keyboard is hidden while the search runs and the results appear.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Runnable searchTask = new Runnable() {	
				
				@Override
				public void run() {
					try{
						// ApiAction.search returns its reply synchronously, which is why it is
						// called here on the worker thread and not on the UI thread.
						String result = ApiAction.search(keywords);
						if(!ValidatorUtils.isEmpty(result)){
							JSONObject jsonObj = new JSONObject(result);
							// The reply must be a JSON object whose searchdata array holds one
							// entry per result. A missing key throws a JSONException, which leads
							// to the failure toast.
							JSONArray datas = jsonObj.getJSONArray("searchdata");
							final ArrayList<News> news = new ArrayList<News>();
							News item = null;
							int len = datas.length();
							for(int i = 0;i<len;i++){
								item = News.jsonTransformBean(datas.getJSONObject(i));
								news.add(item);
							}
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									mLoading.dismiss();
									// The new list replaces any previous results. An empty
									// searchdata array shows an empty list, not the failure toast.
									mAdapter.setItems(news);
								}
							});
							// Returning here skips the failure post below.
							return;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// An empty reply or a failure ends the wait too, and says so.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mLoading.dismiss();
							Toaster.showShort(activity, R.string.search_failure_msg);
						}
					});
				}
			};
			new Thread(searchTask).start();
		}
	}
	
	/**
	 * Index 0 is the title view and index 1 the time view, matching getChildViewIds.
	 */
	private class SearchResultListAdapter extends SingleTypeAdapter<News>{

		public SearchResultListAdapter() {
			super(activity, R.layout.search_result_list_item);
		}
		
		@Override
		protected int[] getChildViewIds() {
			return new int[]{R.id.news_title,R.id.news_time};
		}

		@Override
		protected void update(int position, News item) {
			setText(0,item.getTitle());
			// Formats the input time with a year, month, day, hour and minute pattern written in
			// Chinese date style.
			String time = DateUtil.transformDate("yyyy年MM月dd日 HH:mm", item.getInputTime());
			setText(1, time);
		}
		
	}
}
