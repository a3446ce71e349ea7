/*
 * Shows one PictureItemFragment per category in a ViewPager with a tab indicator, and starts a
 * page's data load when that page is selected. The categories come from the fragment arguments.
 * The host activity must be Main, because scrolling tells it whether to intercept touches.
 * Selection is not reported for the first page, so a delayed task loads that page after one
 * second, and onDestroyView cancels the task. The adapter keeps its own position-indexed list of
 * created fragments so that getInstance can reach them.
 */
package com.news.app.ui.pic;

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
import com.news.app.sup.UmenAnalyticsFragment;
import com.news.app.ui.main.Main;
import com.solsarix.base.utils.ValidatorUtils;
import com.solsarix.base.view.viewpager.TabPageIndicator;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class PictureContentFragment extends UmenAnalyticsFragment{

	public static final String EXTRA_CATEGORY_KEY="categorys";
	@InjectView(R.id.news_content_pager)
	private ViewPager mPager;
	@InjectView(R.id.news_content_indicator)
	private TabPageIndicator mPagerIndicator;
	private PictureItemAdapter mPagerAdapter;
	private ArrayList<Category> newsCategorys;
	private Main mParentActivity;
	private Handler mHandler=new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsCategorys=(ArrayList<Category>)getArguments().getSerializable(EXTRA_CATEGORY_KEY);
		// Casts the host to Main; any other host activity fails here with a ClassCastException.
		mParentActivity=(Main)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.news_contents, container,false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}
	
	private void init(){
		mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				PictureItemAdapter mAdapter =(PictureItemAdapter)mPager.getAdapter();
				// getInstance gives null for a page whose fragment has not been created or has
				// been destroyed, so the null check skips that page.
				PictureItemFragment fragment=mAdapter.getInstance(position);
				if(fragment!=null) fragment.initViewData();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// let the parent intercept touches only when resting on the first or last page
				if((position==0||position==mPager.getAdapter().getCount()-1)&&positionOffset==0)
					mParentActivity.setAllowInterceptTouch(true);
				else
					mParentActivity.setAllowInterceptTouch(false);
			}
		});
		mPagerAdapter = new PictureItemAdapter(getChildFragmentManager(),newsCategorys);
		// A limit equal to the category count keeps every page attached once it is created, rather
		// than destroying pages far from the current one.
		mPager.setOffscreenPageLimit(newsCategorys.size());
		mPager.setAdapter(mPagerAdapter);
		mPagerIndicator.setViewPager(mPager);
		
		Runnable initFirstPageDataTask =new Runnable() {
			
			@Override
			public void run() {
				if(newsCategorys!=null){
					PictureItemFragment fragment =mPagerAdapter.getInstance(mPager.getCurrentItem());
					if(fragment!=null) fragment.initViewData();
				}
			}
		};
		// The pager builds its first fragment after this point, and onPageSelected does not fire
		// for the initial page, so the first load is posted with a one-second delay.
		mHandler.postDelayed(initFirstPageDataTask, 1000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The first page's delayed load must not run once the pager it reads is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isInstance", true);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			PictureItemFragment currentFragment=mPagerAdapter.getInstance(mPager.getCurrentItem());
			// There is no page yet while the category list is empty.
			if(currentFragment!=null) currentFragment.toRootViewTop();
		}
	}
	
	class PictureItemAdapter extends FragmentStatePagerAdapter implements ISimple.FragmentPagerState<PictureItemFragment>{

		private ArrayList<PictureItemFragment> mFragments=new ArrayList<PictureItemFragment>();
		private ArrayList<Category> datas;
		
		public PictureItemAdapter(FragmentManager fm,ArrayList<Category> datas) {
			super(fm);
			this.datas=datas;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			// Reuses the cached fragment for this position if one exists and destroyItem has not
			// cleared it.
			if(mFragments.size()>position){
				fragment=mFragments.get(position);
				if(fragment!=null) return fragment;
			}
			
			while(mFragments.size()<=position) mFragments.add(null);
			
			// The list was padded with nulls up to position so that set can write there; for
			// example, an empty list asked for position 2 grows to three slots and index 2 gets
			// the new fragment.
			PictureItemFragment newFragment=PictureItemFragment.newInstance(datas.get(position));
			mFragments.set(position, newFragment);
			return newFragment;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return datas.get(position).getCatName();
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
			// Clears the slot, so getInstance stops returning the destroyed fragment and getItem
			// creates a new one next time.
			mFragments.set(position, null);
		}
		@Override
		public int getCount() {
			return ValidatorUtils.isEmpty(datas)?0:datas.size();
		}
		@Override
		public PictureItemFragment getInstance(int position) {
			// Returns null while no fragment has been cached, which is the case before the pager
			// creates its first page.
			return ValidatorUtils.notEmpty(mFragments)?mFragments.get(position):null;
		}
	}
	
}
