/*
 * Hosts the app's main screen: a sliding holder with a left category menu and a right settings
 * menu around one fragment container. Each left-menu click builds or reuses that category's
 * fragment from the injected category map, hides the one shown before and commits at once, so one
 * category is visible at a time and each is created once while its cached fragment stays usable.
 * The transaction begun in init is consumed by the first, programmatic news click; later switches
 * begin their own. Back closes an open menu first, then needs a second press within five seconds
 * to exit the app.
 */
package com.news.app.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.Constants;
import com.news.app.core.ISimple;
import com.news.app.entity.Category;
import com.news.app.entity.News;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.ui.UpdateManager;
import com.news.app.ui.article.NewsContentFragment;
import com.news.app.ui.article.NewsItemFragment;
import com.news.app.ui.org.OrgFragment;
import com.news.app.ui.pic.PictureContentFragment;
import com.news.app.ui.setting.Disclose;
import com.news.app.ui.topic.TopicContentFragment;
import com.news.app.ui.topic.TopicDetail;
import com.news.app.widget.LRSlideHolder;
import com.github.kevinsawicki.wishlist.Toaster;

import java.util.HashMap;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.main)
public class Main extends UmenAnalyticsActivity implements View.OnClickListener {
	
	private static final String TAG = Main.class.getSimpleName();
	/**
	 * Intent extra key under which the caller passes the category map read into categorys.
	 */
	public static final String EXTRA_CATEGORY_KEY = "categorys";
	/**
	 * Keys into mChildFragments and values of showTag; they are never given to the FragmentManager
	 * as fragment tags.
	 */
	private static final String NEWS_FRAGMENT_KEY = "news_fragment";
	private static final String PIC_FRAGMENT_KEY = "pic_fragment";
	private static final String TOPIC_FRAGMENT_KEY = "topic_fragment";
	private static final String ORG_FRAGMENT_KEY = "org_fragment";
	
	/**
	 * Transaction waiting to be committed, or null once finishUpdate has committed it; a committed
	 * transaction cannot be reused, so showCategoryFragment begins a new one when this is null.
	 */
	private FragmentTransaction mCurTransaction;
	private FragmentManager mFragmentManager;
	private Handler mHandler = new Handler();
	/**
	 * Category fragments created by this activity, stored under the *_FRAGMENT_KEY constants; the
	 * get*Fragment methods fill it and showCategoryFragment looks up the previously shown fragment
	 * in it.
	 */
	private HashMap<String, Fragment> mChildFragments = new HashMap<String, Fragment>();
	

	/**
	 * Category map keyed by the Constants category ids; each of the four category getters reads
	 * the children of its own entry.
	 */
	@InjectExtra(EXTRA_CATEGORY_KEY)
	private HashMap<String, Category> categorys;
	
	@InjectView(R.id.slideHolder)
	private LRSlideHolder mSlideHolder;
	@InjectView(R.id.left_menu)
	private ImageButton mLeftMenuBtn;
	@InjectView(R.id.right_menu)
	private ImageButton mRightMenuBtn;
	@InjectView(R.id.category_news)
	private LinearLayout mNewsBtn;
	@InjectView(R.id.category_pic)
	private LinearLayout mPicBtn;
	@InjectView(R.id.category_topic)
	private LinearLayout mTopicBtn;
	@InjectView(R.id.category_org)
	private LinearLayout mOrgBtn;
	@InjectView(R.id.category_disclose)
	private LinearLayout mDiscloseBtn;
	@InjectView(R.id.category_title)
	private TextView mCategoryTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateManager.getUpdateManager().checkAppUpdate(mContext, false);
		// Dragging starts disabled; the listener below enables interception only while a menu is
		// open, so swipes on the closed screen reach the category content.
		mSlideHolder.setDirection(1);
		mSlideHolder.setAllowInterceptTouch(false);
		mSlideHolder.setOnSlideListener(new LRSlideHolder.OnSlideListener() {
			@Override
			public void onSlideCompleted(boolean opened) {
				mSlideHolder.setAllowInterceptTouch(opened);
			}
		});
		init();
	}
	
	@SuppressLint("CommitTransaction")
	private void init(){
		mFragmentManager = getSupportFragmentManager();
		// Category fragments restored with a recreated screen are not in mChildFragments, and
		// their pages come back without listeners; they are dropped, and the first category is
		// built anew below.
		Fragment restored;
		while((restored = mFragmentManager.findFragmentById(R.id.main_fragment_container)) != null){
			mFragmentManager.beginTransaction().remove(restored).commit();
			mFragmentManager.executePendingTransactions();
		}
		// Begun here and left open for the performClick below, whose showCategoryFragment adds the
		// news fragment to it and commits it.
		mCurTransaction = mFragmentManager.beginTransaction();
		mLeftMenuBtn.setOnClickListener(this);
		mRightMenuBtn.setOnClickListener(this);
		mNewsBtn.setOnClickListener(this);
		mPicBtn.setOnClickListener(this);
		mTopicBtn.setOnClickListener(this);
		mOrgBtn.setOnClickListener(this);
		mDiscloseBtn.setOnClickListener(this);
		
		// Clicking the news button in code runs the same path as a user tap: title, first fragment
		// and highlight.
		mNewsBtn.performClick();
	}
	
	/**
	 * True from a first back press until cancelExit runs 5000 ms later; a back press while it is
	 * true exits.
	 */
	private boolean isReadyExit = false;
	private Runnable cancelExit = new Runnable() {
		public void run() {
			isReadyExit = false;
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending cancelExit so it does not run after the activity is gone.
		mHandler.removeCallbacks(cancelExit);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.left_menu){
			if(mSlideHolder.isOpened()){
				mSlideHolder.close();
			}else{
				// The left button opens with direction 1 and the right with -1; either button only
				// closes a menu that is already open, whichever side it is on.
				mSlideHolder.setDirection(1);
				mSlideHolder.open();
			}
		}else if (id == R.id.right_menu) {
			if(mSlideHolder.isOpened()){
				mSlideHolder.close();
			}else{
				mSlideHolder.setDirection(-1);
				mSlideHolder.open();
			}
		}else{
			if(id == R.id.category_news){
				mCategoryTitle.setText(R.string.left_menu_news);
				showCategoryFragment(getNewsFragment(), NEWS_FRAGMENT_KEY);
			}else if(id == R.id.category_pic){
				mCategoryTitle.setText(R.string.left_menu_pic);
				showCategoryFragment(getPicFragment(), PIC_FRAGMENT_KEY);
			}else if(id == R.id.category_org){
				mCategoryTitle.setText(R.string.left_menu_org);
				showCategoryFragment(getOrgFragment(), ORG_FRAGMENT_KEY);
			}else if(id == R.id.category_disclose){
				// Only opens the form: the shown category keeps its highlight.
				startActivity(new Intent(this, Disclose.class));
				return;
			}else if(id == R.id.category_topic){
				mCategoryTitle.setText(R.string.left_menu_topic);
				showCategoryFragment(getTopicFragment(), TOPIC_FRAGMENT_KEY);
			}
			// Runs after each of the four category branches; the disclose branch has already
			// returned.
			updateCategoryButtonState(v);
		}
	}
	
	private String showTag;
	/**
	 * showTag holds the key of the category now shown and is null before the first switch; HashMap
	 * accepts that null key, so the first lookup finds no old fragment to hide.
	 */
	private void showCategoryFragment(Fragment fragment, String tag){
		// Re-choosing the shown category only closes the menu and leaves the fragments as they
		// are.
		if(tag.equals(showTag)){
			mSlideHolder.close();
		}else{
			Log.d(TAG, "Show Fragment tag for "+tag);
			if(mCurTransaction == null){
                mCurTransaction = mFragmentManager.beginTransaction();
            }
			Fragment oldFragment = mChildFragments.get(showTag);
			if(oldFragment != null && oldFragment.isVisible()){
				mCurTransaction.hide(oldFragment);
			}
			// A fragment hidden by an earlier switch is shown again, a new one is added to the
			// container, and one already added and visible is left alone. Example: news shown, pic
			// chosen: news is hidden and pic added; news chosen again: pic is hidden and news, now
			// hidden, is shown.
			if(fragment.isHidden()){
				mCurTransaction.show(fragment);
			}else if(!fragment.isAdded()){
				mCurTransaction.add(R.id.main_fragment_container, fragment);
			}
			showTag = tag;
			// Commits and executes right away, so the next click sees current isHidden, isAdded
			// and isVisible values for these fragments.
			finishUpdate();
			Log.d(TAG, "Show Fragment "+fragment.getTag()+" finished.");
			if(mSlideHolder.isOpened()){
				mSlideHolder.close();
			}
		}
	}
	
	/**
	 * Resets all five menu backgrounds, then marks only the clicked view as selected.
	 */
	private void updateCategoryButtonState(View menuBtn){
		mNewsBtn.setBackgroundResource(R.drawable.left_menu_btn);
		mPicBtn.setBackgroundResource(R.drawable.left_menu_btn);
		mTopicBtn.setBackgroundResource(R.drawable.left_menu_btn);
		mOrgBtn.setBackgroundResource(R.drawable.left_menu_btn);
		mDiscloseBtn.setBackgroundResource(R.drawable.left_menu_btn);
		menuBtn.setBackgroundResource(R.drawable.first_category_selected);
	}
	
	private Fragment getNewsFragment(){
		// The map must hold the news category, or getChildren throws a NullPointerException. The same
		// holds for the picture, org and topic categories below.
		final Category newsCategory = categorys.get(Constants.CATEGORY_NEWS_ID);
		Fragment fragment = null;
		// A cached fragment is reused unless it is both detached and without an activity; in that
		// case a new one replaces it in the map. The other three getters follow the same rule.
		if(mChildFragments.containsKey(NEWS_FRAGMENT_KEY)){
			fragment = mChildFragments.get(NEWS_FRAGMENT_KEY);
			if(!fragment.isDetached() || fragment.getActivity() != null){
				return fragment;
			}
		}
		fragment = new NewsContentFragment();
		Bundle data = new Bundle();
		// Only the category's children are passed, under the "categorys" argument key.
		data.putSerializable("categorys", newsCategory.getChildren());
		fragment.setArguments(data);
		mChildFragments.put(NEWS_FRAGMENT_KEY, fragment);
		return fragment;
	}
	
	private Fragment getPicFragment(){
		final Category picCategory = categorys.get(Constants.CATEGORY_PIC_ID);
		Fragment fragment = null;
		if(mChildFragments.containsKey(PIC_FRAGMENT_KEY)){
			fragment = mChildFragments.get(PIC_FRAGMENT_KEY);
			if(!fragment.isDetached() || fragment.getActivity() != null){
				return fragment;
			}
		}
		fragment = new PictureContentFragment();
		Bundle data = new Bundle();
		data.putSerializable("categorys", picCategory.getChildren());
		fragment.setArguments(data);
		mChildFragments.put(PIC_FRAGMENT_KEY, fragment);
		return fragment;
	}
	
	private Fragment getOrgFragment(){
		final Category orgCategory = categorys.get(Constants.CATEGORY_ORG_ID);
		Fragment fragment = null;
		if(mChildFragments.containsKey(ORG_FRAGMENT_KEY)){
			fragment = mChildFragments.get(ORG_FRAGMENT_KEY);
			if(!fragment.isDetached() || fragment.getActivity() != null){
				return fragment;
			}
		}
		fragment = new OrgFragment();
		Bundle data = new Bundle();
		data.putSerializable("categorys", orgCategory.getChildren());
		fragment.setArguments(data);
		mChildFragments.put(ORG_FRAGMENT_KEY, fragment);
		return fragment;
	}
	
	private Fragment getTopicFragment(){
		final Category topicCategory = categorys.get(Constants.CATEGORY_TOPIC_ID);
		Fragment topicFragment = null;
		if(mChildFragments.containsKey(TOPIC_FRAGMENT_KEY)){
			topicFragment = mChildFragments.get(TOPIC_FRAGMENT_KEY);
			if(!topicFragment.isDetached() || topicFragment.getActivity() != null){
				return topicFragment;
			}
		}
		
		// A topic without children is shown as a single news list
		boolean isSingle = topicCategory.getChildren().isEmpty();
		Bundle data = new Bundle();
		if (isSingle) {
			final NewsItemFragment single = new NewsItemFragment();
			topicFragment = single;
			// Unlike the other branch and getters, the single list receives the whole topic
			// Category under "category", not a list of children.
			data.putSerializable("category", topicCategory);
			// Its rows open the topic, and its list loads once the fragment is shown.
			single.setNewsItemOnViewerListener(new ISimple.NewsItemOnViewerListener() {
				@Override
				public void onViewer(Context context, News news) {
					Intent article = new Intent(context, TopicDetail.class);
					article.putExtra(TopicDetail.EXTRA_CATNAME_KEY, topicCategory.getCatName());
					article.putExtra(TopicDetail.EXTRA_NEWSID_KEY, news.getId());
					startActivity(article);
				}
			});
			// initViewData is posted rather than called, so it runs on a later main-loop pass,
			// after the current click has committed the fragment's add.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					single.initViewData();
				}
			});
		} else {
			// With children, the topic gets a TopicContentFragment over the child list, like the
			// other categories.
			topicFragment = new TopicContentFragment();
			data.putSerializable("categorys", topicCategory.getChildren());
		}
		topicFragment.setArguments(data);
		mChildFragments.put(TOPIC_FRAGMENT_KEY, topicFragment);
		return topicFragment;
	}
	
	private void finishUpdate(){
        if (mCurTransaction != null) {
            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // at the cost that this change may be lost when the activity is restored.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            /*The executePendingTransactions() call executes only the pending fragment queue. If there are no pending fragment operations, then executePendingTransactions() does a no-op*/
            mFragmentManager.executePendingTransactions();
        }
    }
	
	/**
     * 控制可拖动
     */
	public void setAllowInterceptTouch(boolean allow) {
		// Lets code outside this activity, such as its fragments, turn menu dragging on or off.
		mSlideHolder.setAllowInterceptTouch(allow);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back this returns false without calling super, so the default back handling, which
		// would finish the activity, never runs here; other keys go to super.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			flag = false;
			if(mSlideHolder.isOpened()){
				mSlideHolder.close();
			}else{
				if(!isReadyExit){
					isReadyExit = true;
					Toaster.showShort(this, R.string.exit_msg);
					// The first press only warns and arms the exit; cancelExit disarms it after
					// 5000 ms.
					mHandler.postDelayed(cancelExit, 5000);
				}else {
					appManager.AppExit(this);
				}
			}
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
