/*
 * Shows one category's news: a pull-to-refresh scroll view holding a pager of top stories with a
 * dot indicator and caption, above a list of news items. Loading is lazy; the parent pager calls
 * initViewData, whose first call fetches the first page and the top stories on a background thread
 * and posts the results to the main thread through the handler. Pull-down reloads from page 0 and
 * pull-up fetches the next page and appends it, both sharing the paging state in contentPage. List
 * taps go to a listener set by the parent, while top-story taps open ArticleDetail directly.
 */
package com.news.app.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jc.news.R;
import com.news.app.adapter.TopNewsPagerAdapter;
import com.news.app.core.CacheModule;
import com.news.app.core.ISimple;
import com.news.app.entity.Category;
import com.news.app.entity.News;
import com.news.app.service.NewsService;
import com.news.app.sup.UmenAnalyticsFragment;
import com.news.app.utils.DateUtil;
import com.news.app.utils.UIHelper;
import com.solsarix.base.utils.ValidatorUtils;
import com.news.app.widget.ChildViewPager;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.solsarix.base.bean.PageRequest;
import com.solsarix.base.bean.Pageable;
import com.solsarix.base.view.viewpager.CirclePageIndicator;

import java.util.ArrayList;

import roboguice.inject.InjectView;

@SuppressLint("ValidFragment")
public class NewsItemFragment extends UmenAnalyticsFragment {

	public static final String EXTRA_CATEGORY_KEY = "category";

	@Inject
	private NewsService newsService;

	@Inject
	private CacheModule cacheModule;

	@InjectView(R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	@InjectView(R.id.top_news)
	private ChildViewPager mTopNews;
	
	@InjectView(R.id.top_news_pager)
	private CirclePageIndicator mCirclePageIndicator;
	
	@InjectView(R.id.top_news_title)
	private TextView mTopNewsTitle;

	@InjectView(R.id.news_listview)
	private ListView mNewsLv;
	
	private NewsListAdapter mNewsAdapter;
	
	private TopNewsPagerAdapter mPagerAdapter;

	private ILoadingLayout mHeaderLoadingLayout;
	
	private ILoadingLayout mFooterLoadingLayout;
	
	private ArrayList<News> news;
	
	private Pageable contentPage;

	@Inject
	private Context mContext;
	
	/**
	 * Passes the category through the arguments bundle, which onCreate reads back, rather than
	 * through constructor arguments.
	 */
	public static NewsItemFragment newInstance(Category category) {
		NewsItemFragment f = new NewsItemFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_CATEGORY_KEY, category);
		f.setArguments(args);
		return f;
	}

	private Category category;

	/**
	 * False until the first initViewData, which performs the initial load; later calls only scroll
	 * to the top.
	 */
	private boolean isFirstUsed;

	/**
	 * Created on the main thread with the fragment, so results posted from loader threads update
	 * views there.
	 */
	private Handler mHandler = new Handler();
	
	private ISimple.NewsItemOnViewerListener mNewsItemOnViewerListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		category = (Category) getArguments().get(EXTRA_CATEGORY_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_content_item, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	private void init() {
		news = new ArrayList<News>();
		// Pages are numbered from 0, with 10 items per page.
		contentPage = new PageRequest(0,10);
		mNewsAdapter = new NewsListAdapter(mContext,news);
		mNewsLv.setAdapter(mNewsAdapter);
		mNewsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News news = (News) parent.getItemAtPosition(position);
				// Taps do nothing until the parent has set a viewer listener.
				if(mNewsItemOnViewerListener!=null)
					mNewsItemOnViewerListener.onViewer(mContext,news);
			}
		});
		// The proxy with only the start flag styles the pull-down header; the next one, with only
		// the end flag, styles the pull-up footer.
		mHeaderLoadingLayout = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		mHeaderLoadingLayout
				.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mHeaderLoadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		mHeaderLoadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		mHeaderLoadingLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.rotate_loading));
		mFooterLoadingLayout = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
		mFooterLoadingLayout
				.setPullLabel(getString(R.string.pull_up_to_refresh_load_more));
		mFooterLoadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		mFooterLoadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		mFooterLoadingLayout.setLoadingDrawable(getResources().getDrawable(R.drawable.rotate_loading));
		
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down goes back to page 0 with the same page size and reloads with the
				// refresh flag set.
				contentPage = new PageRequest(0, contentPage.getPageSize());
				loadNews(category.getCatId(),true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The next page number is computed here, but contentPage is advanced only when the
				// fetch returns items.
				final Pageable page = new PageRequest(contentPage.getPageNumber()+1, contentPage.getPageSize());
				new Thread(){
					@Override
					public void run() {
						final ArrayList<News> newDatas = newsService.find(category.getCatId(),page,true);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// Example: with contentPage at page 2 and size 10, page 3 is
								// requested; if items come back they are appended and contentPage
								// becomes page 3, while an empty result shows the no-more toast
								// and leaves page 2, so the next pull asks for page 3 again.
								if(ValidatorUtils.notEmpty(newDatas)){
									news.addAll(newDatas);
									mNewsAdapter.setItems(news);
									mNewsAdapter.notifyDataSetChanged();
									UIHelper.setListViewHeightBasedOnChildren(mNewsLv);
									contentPage = page;
								}else{
									UIHelper.ToastMessage(mContext,R.string.pull_to_refresh_not_more);
								}
								// The refresh indicator is stopped whether or not anything was
								// appended.
								mPullRefreshScrollView.onRefreshComplete();
							}
						});
						
					}
				}.start();
			}
		});
		mPullRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

			
			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Each time the pull state returns to RESET, the header's last-updated label is
				// stamped with the current time.
				if(state == PullToRefreshBase.State.RESET){
					mHeaderLoadingLayout.setLastUpdatedLabel(getString(R.string.pull_to_refresh_update) + DateUtil.transformDate("yyyy-MM-dd HH:mm"));
				}
			}
		});
		mPagerAdapter = new TopNewsPagerAdapter(getActivity(), new ArrayList<News>());
		mPagerAdapter.setPagerOnItemClickListener(new TopNewsPagerAdapter.PagerItemOnClickListener() {

			@Override
			public void OnClick(News news) {
				Intent article = new Intent(mContext, ArticleDetail.class);
				article.putExtra(ArticleDetail.EXTRA_CATNAME_KEY, category.getCatName());
				// Top stories open by their content id, not by the item id the list uses.
				article.putExtra(ArticleDetail.EXTRA_NEWSID_KEY, news.getContentId());
				startActivity(article);
			}
		});
		mTopNews.setAdapter(mPagerAdapter);
		mCirclePageIndicator.setViewPager(mTopNews);
		mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the caption under the top-story pager in step with the selected page.
				CharSequence title = mTopNews.getAdapter().getPageTitle(position);
				mTopNewsTitle.setText(title);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Hides the container of the top-story pager when the list is empty; otherwise fills the
	 * pager, refreshes the indicator, sets the caption to the first story's title and scrolls to
	 * the top. The list must be non-null, since isEmpty is called on it.
	 */
	private void showTopNews(ArrayList<News> topNews){
		if(topNews.isEmpty()){
			((View)mTopNews.getParent()).setVisibility(View.GONE);
		}else{
			((View)mTopNews.getParent()).setVisibility(View.VISIBLE);
			mPagerAdapter.setItems(topNews);
			mPagerAdapter.notifyDataSetChanged();
			mCirclePageIndicator.notifyDataSetChanged();
			mTopNewsTitle.setText(topNews.get(0).getTitle());
			toRootViewTop();
		}
		
	}

	private void loadNews(final String catId,final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				// Empties the current list, then replaces the field with the service's result for
				// contentPage and fetches the top stories, all off the main thread.
				news.clear();
				news = newsService.find(catId,contentPage,isRefresh);
				final ArrayList<News> topNews = newsService.findTops(catId,isRefresh);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mNewsAdapter.setItems(news);
						UIHelper.setListViewHeightBasedOnChildren(mNewsLv);
						showTopNews(topNews);
						// Only a pull-down refresh has a running indicator to stop; the first load
						// from initViewData passes false.
						if(isRefresh){
							mPullRefreshScrollView.onRefreshComplete();
						}
					}
				});
			}
		}.start();
	}

	class NewsListAdapter extends SingleTypeAdapter<News>{

		public NewsListAdapter(Context context,ArrayList<News> datas) {
			super(context, R.layout.news_list_item);
			// Starts bound to the fragment's list; finished loads later hand it a new list through
			// setItems.
			setItems(datas);
		}

		@Override
		protected int[] getChildViewIds() {
			return new int[]{R.id.news_img,R.id.news_title,R.id.news_desc};
		}

		@Override
		protected void update(int position, News item) {
			setText(1, item.getTitle());
			setText(2, item.getDescription());
			ImageView mImg = imageView(0);
			// Each row's thumbnail is loaded into its image view at 70 by 70.
			cacheModule.loadBitmap(item.getThumb(), mImg, 70,70);
		}
	}

	/**
	 * Called by the parent pager when this page is selected or shown first.
	 */
	public void initViewData() {
		if (!isFirstUsed) {
			isFirstUsed = true;
			loadNews(category.getCatId(),false);
		} else {
			toRootViewTop();
		}
	}

	public void setNewsItemOnViewerListener(
			ISimple.NewsItemOnViewerListener mNewsItemOnViewerListener) {
		this.mNewsItemOnViewerListener = mNewsItemOnViewerListener;
	}
	
	/**
	 * Scrolls the inner ScrollView smoothly to its top; the views exist only after onViewCreated,
	 * so calls must come after that.
	 */
	public void toRootViewTop(){
		mPullRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
