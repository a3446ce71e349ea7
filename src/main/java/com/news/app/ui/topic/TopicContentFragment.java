/*
 * Shows a list of topic categories as swipeable tabs, with one NewsItemFragment page per Category
 * taken from the fragment arguments. The inner adapter keeps the fragments it creates in a list
 * indexed by position. The page-selection listener and a delayed first-page task look pages up in
 * that list to call initViewData on the page being shown. While the user swipes, the fragment also
 * tells the host Main activity whether it may intercept touches, which it allows only when resting
 * on the first or last page.
 */
package com.news.app.ui.topic;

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
import com.news.app.ui.article.NewsItemFragment;
import com.news.app.ui.main.Main;
import com.solsarix.base.utils.ValidatorUtils;
import com.solsarix.base.view.viewpager.TabPageIndicator;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 专题
 */
public class TopicContentFragment extends UmenAnalyticsFragment {

	/**
	 * Argument key; the creator must store an ArrayList of Category under it before the fragment
	 * is created.
	 */
	public static final String EXTRA_CATEGORY_KEY = "categorys";
	@InjectView(R.id.news_content_indicator)
	private TabPageIndicator mPagerIndicator;
	@InjectView(R.id.news_content_pager)
	private ViewPager mPager;
	private Handler mHandler = new Handler();

	private Main mParentActivity;

	private ArrayList<Category> newsCategorys;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast is unchecked, so a value of another Serializable type fails only when the list
		// is used.
		newsCategorys = (ArrayList<Category>) getArguments()
			.getSerializable(EXTRA_CATEGORY_KEY);
		// The host activity must be Main, or this cast throws ClassCastException.
		mParentActivity = (Main) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_contents, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	private void init() {
		// onPageSelected is the only place pages after the first get initViewData, so pages are
		// set up as they become visible.
		mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// getInstance may return null for a page whose fragment was never created or has
				// been destroyed.
				NewsItemAdapter mAdapter = (NewsItemAdapter) mPager.getAdapter();
				NewsItemFragment fragment = mAdapter.getInstance(position);
				if ( fragment != null ) {
					fragment.initViewData();
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// With three pages, resting on page 0 or page 2 (offset 0) lets Main intercept
				// touches. Mid-swipe, for example position 0 with offset 0.4, it may not, so the
				// pager keeps the gesture.
				if ( (position == 0 || position == mPager.getAdapter().getCount() - 1) 
						&& positionOffset == 0 ) {
					mParentActivity.setAllowInterceptTouch(true);
				} else {
					mParentActivity.setAllowInterceptTouch(false);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

		final NewsItemAdapter mPagerAdapter = new NewsItemAdapter(getChildFragmentManager(), newsCategorys);
		// A limit equal to the page count keeps every page attached, so destroyItem rarely clears
		// cache entries.
		mPager.setOffscreenPageLimit(newsCategorys.size());
		mPager.setAdapter(mPagerAdapter);
		// Bound after setAdapter so the indicator can read page titles from the adapter.
		mPagerIndicator.setViewPager(mPager);
		Runnable initFirstPageDataTask = new Runnable() {
			@Override
			public void run() {
				if ( newsCategorys != null ) {
					NewsItemFragment fragment = mPagerAdapter
						.getInstance(mPager.getCurrentItem());
					if ( fragment != null ) {
						fragment.initViewData();
					}
				}
			}
		};
		// ViewPager does not call onPageSelected for the page shown first, so that page is set up
		// here. The one-second delay gives the pager time to create its fragments.
		mHandler.postDelayed(initFirstPageDataTask, 1000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The first page's delayed load must not run once the pager it reads is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * mFragments runs parallel to datas, with null in each slot not yet created or already
	 * destroyed.
	 */
	class NewsItemAdapter extends FragmentStatePagerAdapter 
		implements ISimple.FragmentPagerState<NewsItemFragment> {

		private ArrayList<Category> datas;
		private ArrayList<NewsItemFragment> mFragments = 
			new ArrayList<NewsItemFragment>();
		
		public NewsItemAdapter(FragmentManager fm, ArrayList<Category> datas) {
			super(fm);
			this.datas = datas;
		}
		
		@Override
		public Fragment getItem(int position) {
			NewsItemFragment fragment = null;
			if ( mFragments.size() > position ) {
				fragment = mFragments.get(position);
				if ( fragment != null ) {
					return fragment;
				}
			}
			// Pads the list with nulls until the position exists. For example, an empty list and
			// position 2 add three nulls, and then slot 2 is filled.
			while ( true ) {
				if ( mFragments.size() > position ) {
					final Category category = datas.get(position);
					NewsItemFragment newFragment = NewsItemFragment.newInstance(category);
					// The listener captures this page's category, so the detail screen gets its
					// name along with the news id.
					newFragment.setNewsItemOnViewerListener(new ISimple.NewsItemOnViewerListener() {
						@Override
						public void onViewer(Context context, News news) {
							Intent article = new Intent(context, TopicDetail.class);
							article.putExtra(TopicDetail.EXTRA_CATNAME_KEY, category.getCatName());
							article.putExtra(TopicDetail.EXTRA_NEWSID_KEY, news.getId());
							startActivity(article);
						}
					});
					// set replaces the padding null; add here would shift every later index.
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
			// Clearing the slot makes getInstance return null for this page and makes getItem
			// build a fresh fragment next time.
			mFragments.set(position, null);
		}
		
		@Override
		public int getCount() {
			// A null or empty category list gives zero pages.
			return ValidatorUtils.isEmpty(datas) ? 0 : datas.size();
		}
		@Override
		public NewsItemFragment getInstance(int position) {
			// Returns null while no fragment has been created.
			return ValidatorUtils.notEmpty(mFragments) ? mFragments.get(position) : null;
		}
	}

}
