/*
 * Shows the saved favorite news in a pull-to-refresh list and opens a tapped item in the picture
 * gallery or the article screen. onCreate wires the header's back button. initListView then builds
 * the adapter, the click handler and both loading labels, and loads the first page. Paging state
 * lives in pageRequest and the shown rows in datas: a pull down resets to page 0 and replaces the
 * rows, and a pull up asks for the next page and appends it. Each load calls favoriteService
 * synchronously on the UI thread, before the refresh indicator is closed.
 */
package com.news.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jc.news.R;
import com.news.app.core.CacheModule;
import com.news.app.domain.FavoriteNews;
import com.news.app.entity.News;
import com.news.app.service.FavoriteService;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.ui.article.ArticleDetail;
import com.news.app.ui.pic.PictureGallery;
import com.news.app.utils.DateUtil;
import com.news.app.utils.UIHelper;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.solsarix.base.bean.Page;
import com.solsarix.base.bean.PageRequest;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.favorites)
public class FavoriteContent extends UmenAnalyticsActivity {
	
	@Inject
	private FavoriteService favoriteService;
	
	@Inject
	private CacheModule cacheModule;
	
	@InjectFragment(R.id.simple_header)
	private SimpleHeader mHeader;
	
	private Activity activity;
	
	@InjectView(R.id.favorite_result)
	private PullToRefreshListView mListView;
	private ILoadingLayout mHeaderLoadingLayout;
	private ILoadingLayout mFooterLoadingLayout;
	private NewsListAdapter mAdapter;
	
	/**
	 * Starts at page 0. The page number is reset to 0 on each refresh and raised by one on each
	 * pull up.
	 */
	private PageRequest pageRequest = new PageRequest(0,10);
	
	/**
	 * Rows gathered across pages. The adapter is handed this same list after every load.
	 */
	private ArrayList<FavoriteNews> datas = new ArrayList<FavoriteNews>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners and the adapter can use the activity as their Context.
		activity = this;
		init();
	}
	
	private void init(){
		mHeader.getTitle().setText(R.string.favorite_title);
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initListView();
	}
	
	private void initListView(){
		mAdapter = new NewsListAdapter(activity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavoriteNews favoriteNews = (FavoriteNews)parent.getItemAtPosition(position);
				// The row object is the FavoriteNews the adapter holds. It is converted to News so
				// its model type can choose the target screen.
				News news = FavoriteService.converterToNews(favoriteNews);
				// Model type 2 opens the picture gallery with only the id. Any other type opens
				// the article detail, labelled with the search title string.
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
		// getLoadingLayoutProxy(true, false) targets only the pull-down header and (false, true)
		// below targets only the pull-up footer, so each end gets its own pull label.
		mHeaderLoadingLayout = mListView.getLoadingLayoutProxy(true, false);
		mHeaderLoadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mHeaderLoadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		mHeaderLoadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		mHeaderLoadingLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.rotate_loading));
		
		mFooterLoadingLayout = mListView.getLoadingLayoutProxy(false, true);
		mFooterLoadingLayout.setPullLabel(getString(R.string.pull_up_to_refresh_load_more));
		mFooterLoadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		mFooterLoadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		mFooterLoadingLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.rotate_loading));


		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				   	// The reload is synchronous, so the indicator is closed only after the rows
				   	// have changed.
				   	notifyDataChanged(true);
					refreshView.onRefreshComplete(); 				

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				notifyDataChanged(false);
				refreshView.onRefreshComplete();
			}

		});	
		
		mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				if (state == PullToRefreshBase.State.RESET) {
					// When the list returns to its resting state, the header's last-updated label
					// shows the current time as yyyy-MM-dd HH:mm.
					mHeaderLoadingLayout.setLastUpdatedLabel(getString(R.string.pull_to_refresh_update) + DateUtil.transformDate("yyyy-MM-dd HH:mm"));
				} 
			}

		});	
		// Page 0 is loaded as soon as the list is set up.
		notifyDataChanged(true);
	}
	
	/**
	 * isRefresh true loads page 0 and replaces the rows. false loads the next page and appends it,
	 * or toasts that there is no more when that page is empty. Example: a refresh followed by two
	 * pull ups shows pages 0, 1 and 2, and leaves the page number at 2.
	 */
	private void notifyDataChanged(boolean isRefresh){		
		if(isRefresh){
			pageRequest.setPageNumber(0);
			Page<FavoriteNews> page = favoriteService.findAll(pageRequest);
			// keep the first page so that loaded pages are appended to it
			datas.clear();
			datas.addAll(page.getContent());
			mAdapter.setItems(datas);
		}else{
			int pageNumber = pageRequest.getPageNumber();
			pageRequest.setPageNumber(pageNumber+1);
			Page<FavoriteNews> page = favoriteService.findAll(pageRequest);
			// An empty page leaves the shown rows unchanged and only shows the toast.
			if(page.getContent().isEmpty()){
				UIHelper.ToastMessage(mContext, R.string.pull_to_refresh_not_more);
			}else{
				datas.addAll(page.getContent());				
				mAdapter.setItems(datas);
			}
		}
	}
	
	/**
	 * Binds each FavoriteNews to news_list_item. The index passed to setText and imageView is the
	 * position of the view id in getChildViewIds.
	 */
	class NewsListAdapter extends SingleTypeAdapter<FavoriteNews>{

		public NewsListAdapter(Context context) {
			super(context, R.layout.news_list_item);
		}
		
		@Override
		protected int[] getChildViewIds() {
			return new int[]{R.id.news_img,R.id.news_title,R.id.news_desc};
		}

		@Override
		protected void update(int position, FavoriteNews item) {
			setText(1, item.getTitle());
			setText(2, item.getDescription());
			ImageView mImg = imageView(0);
			// The thumb is loaded through cacheModule into the row's image view at 70 by 70.
			cacheModule.loadBitmap(item.getThumb(), mImg,70,70);
		}
		
	}
	
}
