/*
 * Shows one category under a header titled with its name, placing a single fragment in
 * single_fragment_container. A category without children gets a news list whose taps open the
 * gallery or the article screen. A category with children gets a NewsContentFragment over those
 * children. init adds the fragment to a transaction begun at its start, and finishUpdate commits
 * and runs that transaction at once.
 */
package com.news.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jc.news.R;
import com.news.app.core.ISimple;
import com.news.app.entity.Category;
import com.news.app.entity.News;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.sup.UmenAnalyticsFragment;
import com.news.app.ui.article.ArticleDetail;
import com.news.app.ui.article.NewsContentFragment;
import com.news.app.ui.article.NewsItemFragment;
import com.news.app.ui.pic.PictureGallery;
import com.solsarix.base.utils.ValidatorUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectFragment;

@ContentView(R.layout.single_content_container)
public class SingleContentContainer extends UmenAnalyticsActivity {
	
	/**
	 * Also the key Start uses to pass the category map to Main.
	 */
	public static final String EXTRA_CATEGORY_KEY = "categorys";
	
	/**
	 * init reads its name and children, so the launching intent must carry it under this key.
	 */
	@InjectExtra(EXTRA_CATEGORY_KEY)
	private Category category;

	@InjectFragment(R.id.simple_header)
	private SimpleHeader mSimpleHeader;
	
	private FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction;
	
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	@SuppressLint("CommitTransaction")
	private void init(){
		mFragmentManager = getSupportFragmentManager();
		mCurTransaction = mFragmentManager.beginTransaction();
		mSimpleHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSimpleHeader.getTitle().setText(category.getCatName());
		
		Fragment newsFragment = getNewsFragment();
		// Replacing drops a fragment restored with a recreated screen, which would otherwise stay
		// under the new one without its listener or data.
		mCurTransaction.replace(R.id.single_fragment_container, newsFragment);
		finishUpdate();
	}
	
	private Fragment getNewsFragment(){
		UmenAnalyticsFragment fragment;
		// An empty child list marks a leaf category, which gets a plain news list.
		if (ValidatorUtils.isEmpty(category.getChildren())) {
			final NewsItemFragment newsItem = NewsItemFragment.newInstance(category);
			fragment = newsItem;
			newsItem.setNewsItemOnViewerListener(new ISimple.NewsItemOnViewerListener() {

				@Override
				public void onViewer(Context context, News news) {
					// Model type 2 opens the gallery. Other types open the article detail under
					// this category's name.
					if(news.getModelType()==2){
						Intent intent = new Intent(context, PictureGallery.class);
						intent.putExtra("id", news.getId());
						startActivity(intent);
					}else{
						Intent intent = new Intent(context,ArticleDetail.class);
						intent.putExtra("catName",category.getCatName());
						intent.putExtra("id", news.getId());
						startActivity(intent);				
					}
				}
			});
			// initViewData runs one second later, by which time init has already committed and
			// executed the transaction that adds this fragment.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					newsItem.initViewData();
				}
			}, 1000);
		}else{
			NewsContentFragment newsContent = new NewsContentFragment();
			Bundle data = new Bundle();
			// The children go into the arguments under the same key string as EXTRA_CATEGORY_KEY.
			data.putSerializable("categorys", category.getChildren());
			newsContent.setArguments(data);
			fragment = newsContent;
		}
		return fragment;
	}
	
	/**
	 * Commits only once, because nulling the transaction makes later calls do nothing.
	 * executePendingTransactions applies the replace immediately rather than on a later pass.
	 * commitAllowingStateLoss avoids the exception a plain commit throws after state has been
	 * saved.
	 */
	private void finishUpdate(){
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}
}
