/*
 * Hosts a tabbed pager with one NewsItemFragment per category from the fragment arguments, inside
 * the Main activity. The adapter creates page fragments lazily and keeps them in a
 * position-indexed list, so the indicator listener, the delayed first-page task and
 * onHiddenChanged can reach the live fragment for a position. A page's data is loaded when it is
 * selected, and the current page is loaded one second after setup. While the pager scrolls, the
 * listener tells Main whether it may intercept touches, allowing that only on the first or last
 * page at rest.
 */
package com.news.app.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jc.news.R;
import com.news.app.core.ISimple;
import com.news.app.entity.Category;
import com.news.app.entity.News;
import com.news.app.sup.UmenAnalyticsFragment;
import com.news.app.ui.main.Main;
import com.news.app.ui.pic.PictureGallery;
import com.solsarix.base.utils.ValidatorUtils;
import com.solsarix.base.view.viewpager.TabPageIndicator;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class NewsContentFragment extends UmenAnalyticsFragment {

	public static final String EXTRA_CATEGORY_KEY = "categorys";

	@InjectView(R.id.news_content_pager)
	private ViewPager mPager;

	@InjectView(R.id.news_content_indicator)
	private TabPageIndicator mPagerIndicator;

	private NewsItemAdapter mPagerAdapter;

	private ArrayList<Category> newsCategorys;

	private Main mParentActivity;

	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments bundle to hold an ArrayList of categories under this key; the cast
		// assumes that type.
		newsCategorys = (ArrayList<Category>) getArguments().getSerializable(
				EXTRA_CATEGORY_KEY);
		// The host activity must be Main, since scroll events call its setAllowInterceptTouch.
		mParentActivity = (Main) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_contents, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	private void init() {
		mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				NewsItemAdapter mAdapter = (NewsItemAdapter) mPager
						.getAdapter();
				// Selecting a page asks its fragment to load; a fragment that has already loaded
				// just scrolls back to the top instead.
				NewsItemFragment fragment = mAdapter.getInstance(position);
				if (fragment != null) {
					fragment.initViewData();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Any nonzero positionOffset counts as mid swipe, so interception is off until the
				// swipe settles on an end page.
				// 在侧滑到第一个和最后一个Fragment时，让LRSlideHolder拦截Touch事件
				if ((position == 0 || position == mPager.getAdapter().getCount() - 1) && positionOffset == 0) {
					// Example: with 5 categories, resting on position 0 or 4 allows interception,
					// while any middle page or any in-between offset disallows it.
					mParentActivity.setAllowInterceptTouch(true);
				} else {// 否则不拦截
					mParentActivity.setAllowInterceptTouch(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mPagerAdapter = new NewsItemAdapter(getChildFragmentManager(),
				newsCategorys);
		
		// Keeps every category's page alive off screen, so swiping does not destroy pages and
		// their loaded lists stay in place.
		mPager.setOffscreenPageLimit(newsCategorys.size());
		mPager.setAdapter(mPagerAdapter);
		mPagerIndicator.setViewPager(mPager);
		//延迟一段时间再初始化第一页的数据
		Runnable initFirstPageDataTask = new Runnable() {
			@Override
			public void run() {
				if (newsCategorys != null) {
					NewsItemFragment fragment = mPagerAdapter.getInstance(mPager.getCurrentItem());
					if (fragment != null) {
						fragment.initViewData();
					}
				}
			}
		};
		// The task reads the current item when it fires, so it loads whichever page is showing
		// after the one-second delay.
		mHandler.postDelayed(initFirstPageDataTask, 1000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The first page's delayed load must not run once the pager it reads is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Fragment slots are indexed by position; a null entry means the page was never created or has
	 * been destroyed.
	 */
	class NewsItemAdapter extends FragmentStatePagerAdapter implements
			ISimple.FragmentPagerState<NewsItemFragment> {
		private ArrayList<Category> datas;

		private ArrayList<NewsItemFragment> mFragments = new ArrayList<NewsItemFragment>();

		public NewsItemAdapter(FragmentManager fm, ArrayList<Category> datas) {
			super(fm);
			this.datas = datas;
		}

		@Override
		public Fragment getItem(int position) {
			// Reuses the cached fragment when its slot is filled.
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}
			// Pads the list with nulls until the position exists, then fills that slot. Example:
			// with an empty list and position 2, three nulls are added and the third is replaced
			// by the new fragment.
			while (true) {
				if (mFragments.size() > position) {
					final Category category = datas.get(position);
					NewsItemFragment newFragment = NewsItemFragment.newInstance(category);
					newFragment.setNewsItemOnViewerListener(new ISimple.NewsItemOnViewerListener(){
						@Override
						public void onViewer(Context context,News news) {
							// Model type 2 opens the picture gallery with the item id; every other
							// type opens ArticleDetail with this page's category name and the item
							// id.
							if(news.getModelType() == 2){
								Intent photoGallery = new Intent(context,PictureGallery.class);
								photoGallery.putExtra("id", news.getId());
								startActivity(photoGallery);
							}else{
								Intent article = new Intent(context, ArticleDetail.class);
								article.putExtra(ArticleDetail.EXTRA_CATNAME_KEY, category.getCatName());
								article.putExtra(ArticleDetail.EXTRA_NEWSID_KEY, news.getId());
								startActivity(article);
							}
						}
					});

					mFragments.set(position, newFragment);
					return newFragment;
				} else {
					mFragments.add(null);
				}
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return datas.get(position).getCatName();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clearing the slot makes the next getItem for this position build a new fragment, and
			// getInstance return null meanwhile.
			mFragments.set(position, null);
		}

		@Override
		public int getCount() {
			// A null or empty category list yields zero pages.
			return ValidatorUtils.isEmpty(datas) ? 0 : datas.size();
		}

		@Override
		public NewsItemFragment getInstance(int position) {
			// Returns null when no fragment has been created yet or when the slot has been
			// cleared.
			return ValidatorUtils.notEmpty(mFragments) ? mFragments
					.get(position) : null;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again, the current page, if there is one yet, scrolls back to
		// the top.
		if(!hidden){
			NewsItemFragment currentFragment = mPagerAdapter.getInstance(mPager.getCurrentItem());
			if(currentFragment != null)
				currentFragment.toRootViewTop();
		}
	}
}
