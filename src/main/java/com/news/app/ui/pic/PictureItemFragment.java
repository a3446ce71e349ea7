/*
 * Shows one category's picture news as a swipeable top pager with a page indicator and title,
 * above a list of two pictures per row, all inside a pull-to-refresh scroll view. Loads run on
 * plain background threads that call newsService and post UI updates back through mHandler, which
 * swaps or extends pics and resizes the list. initViewData starts the first load once and later
 * calls only scroll to the top. Pull-down resets contentPage to page 0 and reloads both sections,
 * while pull-up asks for the next page and moves contentPage forward only when items come back.
 */
package com.news.app.ui.pic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.news.app.entity.Category;
import com.news.app.entity.News;
import com.news.app.service.NewsService;
import com.news.app.sup.UmenAnalyticsFragment;
import com.news.app.utils.DateUtil;
import com.news.app.utils.UIHelper;
import com.solsarix.base.utils.ValidatorUtils;
import com.news.app.widget.ChildViewPager;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.solsarix.base.bean.PageRequest;
import com.solsarix.base.bean.Pageable;
import com.solsarix.base.view.viewpager.CirclePageIndicator;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Instances should come from newInstance so that onCreate finds the category in the arguments.
 */
@SuppressLint("ValidFragment")
public class PictureItemFragment extends UmenAnalyticsFragment {
	public static final String EXTRA_CATEGORY_KEY = "category";
	/**
	 * Read once in onCreate; every load uses its catId.
	 */
	private Category category;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment; worker
	 * threads post their UI work through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Backing list of the list adapter: loadNews replaces it and pull-up appends to it.
	 */
	private ArrayList<News> pics;
	@Inject
	private CacheModule cacheModule;
	@Inject
	private Context mContext;
	@Inject
	private NewsService newsService;
	/**
	 * Holds the last page that loaded; pull-up asks for its number plus one.
	 */
	private Pageable contentPage;// 内容分页的对象
	/**
	 * Set on the first initViewData call so the initial load happens only once.
	 */
	private boolean isFirstUsed;// 是否第一次使用
	@InjectView(R.id.pic_listview)
	private ListView mPicLv;
	@InjectView(R.id.top_pic)
	private ChildViewPager mTopNews;
	@InjectView(R.id.top_pic_pager)
	private CirclePageIndicator mCirclePageIndicator;
	@InjectView(R.id.top_pic_title)
	private TextView mTopNewsTitle;
	@InjectView(R.id.pull_refresh_scrollview)
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ILoadingLayout mHeaderLoadingLayout;
	private ILoadingLayout mFooterLoadingLayout;
	private PictureListAdapter mPicAdapter;
	private TopNewsPagerAdapter mPagerAdapter;

	/**
	 * The category is stored as a Serializable in the arguments bundle, and onCreate reads it
	 * back.
	 */
	public static PictureItemFragment newInstance(Category category) {
		PictureItemFragment fragment = new PictureItemFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_CATEGORY_KEY, category);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws if the fragment was made without arguments, since getArguments would then return
		// null.
		category = (Category) getArguments().get(EXTRA_CATEGORY_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is attached to the container by the
		// fragment machinery.
		View view = inflater.inflate(R.layout.pic_content_item, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init uses the view fields, so it runs only once the view exists.
		init();
	}

	private void init() {
		pics = new ArrayList<News>();
		// Lists start at page 0 with 10 items per page.
		contentPage = new PageRequest(0, 10);
		// The adapter starts on the same list object that pics refers to.
		mPicAdapter = new PictureListAdapter(mContext, pics);
		mPicLv.setAdapter(mPicAdapter);
		initTopView();
		initPullToRefreshView();
	}

	private void initTopView() {
		// The pager starts empty; showTopNews fills it once top news arrive.
		mPagerAdapter = new TopNewsPagerAdapter(mContext,
				new ArrayList<News>());
		mPagerAdapter
				.setPagerOnItemClickListener(new TopNewsPagerAdapter.PagerItemOnClickListener() {

					@Override
					public void OnClick(News news) {
						Intent photoGallery = new Intent(mContext,
								PictureGallery.class);
						// This path sends the content id, while showPicGallery sends getId under
						// the same "id" key.
						photoGallery.putExtra("id",
								news.getContentId());
						startActivity(photoGallery);
					}
				});
		mTopNews.setAdapter(mPagerAdapter);
		mCirclePageIndicator.setViewPager(mTopNews);
		// The listener goes on the indicator, which is bound to the pager; each selected page's
		// title is copied into mTopNewsTitle.
		mCirclePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CharSequence title = mTopNews.getAdapter()
						.getPageTitle(position);
				mTopNewsTitle.setText(title);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	// 初始化拉动刷新的控件
	private void initPullToRefreshView() {
		// The arguments (true, false) select the header only; (false, true) below selects the
		// footer.
		mHeaderLoadingLayout = mPullRefreshScrollView
				.getLoadingLayoutProxy(true, false);
		mHeaderLoadingLayout.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		mHeaderLoadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		mHeaderLoadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		mHeaderLoadingLayout.setLoadingDrawable(getResources().getDrawable(
						R.drawable.rotate_loading));
		mFooterLoadingLayout = mPullRefreshScrollView
				.getLoadingLayoutProxy(false, true);
		mFooterLoadingLayout.setPullLabel(getString(R.string.pull_up_to_refresh_load_more));
		mFooterLoadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		mFooterLoadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		mFooterLoadingLayout.setLoadingDrawable(getResources().getDrawable(
						R.drawable.rotate_loading));
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down starts over from page 0 with the same page size.
						contentPage = new PageRequest(0, contentPage
								.getPageSize());
						// Refresh flag is true, so loadNews ends the pull animation when done.
						loadNews(category.getCatId(), true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Example: with contentPage at page 0, size 10, this asks for page 1;
						// contentPage is left unchanged until data comes back.
						final Pageable page = new PageRequest(contentPage
								.getPageNumber() + 1, contentPage.getPageSize());
						// The fetch runs off the main thread; the Runnable applies the result on
						// mHandler's thread.
						new Thread() {
							public void run() {
								final ArrayList<News> newDatas = newsService
										.find(category.getCatId(), page, true);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (ValidatorUtils.notEmpty(newDatas)) {
											// Appends to the existing list, so earlier pages stay
											// in place.
											pics.addAll(newDatas);
											mPicAdapter.setItems(pics);
											// The list sits inside a scroll view, so its height is
											// recomputed to show every row.
											UIHelper.setListViewHeightBasedOnChildren(mPicLv);
											// Advanced only on success, so after an empty page the
											// next pull retries the same page number.
											contentPage = page;
										} else {
											UIHelper
													.ToastMessage(
															mContext,
															R.string.pull_to_refresh_not_more);
										}
										// Runs in both branches so the footer animation always
										// stops.
										mPullRefreshScrollView
												.onRefreshComplete();
									}
								});
							}
						}.start();
					}
				});
		mPullRefreshScrollView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
					@Override
					public void onPullEvent(
							PullToRefreshBase<ScrollView> refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						// On reset the header's last-updated label gets the current time in
						// "yyyy-MM-dd HH:mm" form.
						if (state == PullToRefreshBase.State.RESET) {
							mHeaderLoadingLayout
									.setLastUpdatedLabel(getString(R.string.pull_to_refresh_update)
											+ DateUtil
													.transformDate("yyyy-MM-dd HH:mm"));
						}
					}
				});
	}

	private void showTopNews(ArrayList<News> topNews) {
		// With no top news the pager's parent container is hidden entirely.
		if (topNews.isEmpty()) {
			((View) mTopNews.getParent()).setVisibility(View.GONE);
		} else {
			((View) mTopNews.getParent()).setVisibility(View.VISIBLE);
			mPagerAdapter.setItems(topNews);
			mPagerAdapter.notifyDataSetChanged();
			mCirclePageIndicator.notifyDataSetChanged();
			// The first item's title is shown because the pager starts at page 0.
			mTopNewsTitle.setText(topNews.get(0).getTitle());
			toRootViewTop();
		}
	}

	/**
	 * Fetches top news and the current page of the list on a new thread, then applies both on
	 * mHandler's thread.
	 */
	private void loadNews(final String catId, final boolean isRefresh) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				final ArrayList<News> topNews = newsService.findTops(catId,
						isRefresh);
				pics.clear();
				// Uses contentPage, which a pull-down has already reset to page 0.
				pics = newsService.find(catId, contentPage, isRefresh);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mPicAdapter.setItems(pics);
						mPicAdapter.notifyDataSetChanged();
						UIHelper.setListViewHeightBasedOnChildren(mPicLv);
						showTopNews(topNews);
						// Only a pull-down started the refresh animation; the first load from
						// initViewData passes false.
						if(isRefresh){
							mPullRefreshScrollView.onRefreshComplete();
						}
					}
				});
			}
		};
		new Thread(task).start();
	}

	/**
	 * Called from outside the fragment: the first call loads data with the refresh flag false, and
	 * later calls scroll back to the top.
	 */
	public void initViewData() {
		if (!isFirstUsed) {
			isFirstUsed = true;
			loadNews(category.getCatId(), false);
		} else {
			toRootViewTop();
		}
	}

	// 显示图片
	private void showPicGallery(News news) {
		Intent photoGallery = new Intent(mContext, PictureGallery.class);
		// Sends getId, unlike the top pager, which sends getContentId.
		photoGallery.putExtra("id", news.getId());
		startActivity(photoGallery);
	}

	/**
	 * 返回顶部
	 * */
	public void toRootViewTop() {
		mPullRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
	}

	/**
	 * Each row shows two News items: row n holds items 2n and 2n+1.
	 */
	class PictureListAdapter extends SingleTypeAdapter<News> {
		// 点击item 跳转到图片详细页面
		private View.OnClickListener mImageOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				News item = (News) v.getTag();
				showPicGallery(item);
			}
		};

		private LayoutInflater inflater;

		public PictureListAdapter(Context context, ArrayList<News> datas) {
			super(context, R.layout.pic_list_item);
			inflater = LayoutInflater.from(context);
			setItems(datas);
		}

		@Override
		protected int[] getChildViewIds() {
			// Indexes 0 to 3 here are the indexes that update passes to imageView and setText.
			return new int[] { R.id.pic_img1, R.id.pic_title1, R.id.pic_img2,
					R.id.pic_title2 };
		}

		@Override
		public int getCount() {
			// 每行显示两张图片
			return (int) (super.getCount() / 2f + 0.5f);
		}

		@Override
		protected void update(int position, News item) {
			ImageView mImg1 = imageView(0);
			// Both slots pass the same 120 and 100 arguments to loadBitmap.
			cacheModule.loadBitmap(item.getThumb(), mImg1, 120, 100);
			setText(1, item.getTitle());
			View mPicLayout1 = (View) mImg1.getParent();
			mPicLayout1.setTag(item);
			mPicLayout1.setOnClickListener(mImageOnClick);
			try {
				// On an odd count the last row has no second item; when the index runs past the
				// end, the catch hides the second slot and returns.
				item = getItem(position * 2 + 1);
			} catch (IndexOutOfBoundsException e) {
				ImageView mImg2 = imageView(2);
				ViewUtils.setInvisible((View) mImg2.getParent(), true);
				return;
			}
			ImageView mImg2 = imageView(2);
			// Made visible again because a recycled row may have had this slot hidden.
			ViewUtils.setInvisible((View) mImg2.getParent(), false);
			cacheModule.loadBitmap(item.getThumb(), mImg2, 120, 100);
			setText(3, item.getTitle());
			View mPicLayout2 = (View) mImg2.getParent();
			mPicLayout2.setTag(item);
			mPicLayout2.setOnClickListener(mImageOnClick);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Overridden so a row at position gets item position*2 rather than item position;
			// initialize runs only on a newly inflated row.
			if (convertView == null)
				convertView = initialize(inflater.inflate(
						R.layout.pic_list_item, null));
			update(position, convertView, getItem(position * 2));
			return convertView;
		}
	}
}
