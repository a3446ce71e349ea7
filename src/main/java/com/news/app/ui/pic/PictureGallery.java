/*
 * Shows one news item's images as a swipeable, zoomable gallery with a title, page counter,
 * description and favorite toggle. onCreate wires the page counter and calls initData. initData
 * installs an empty adapter, fetches the News on a background thread and sets the favorite box
 * from the saved favorites. refreshUI then posts to the main thread to fill the adapter and the
 * texts and to attach the favorite listener. Tapping any image fades the header and description
 * out or back in, and the shared isVisible flag tracks which.
 */
package com.news.app.ui.pic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.core.CacheModule;
import com.news.app.entity.News;
import com.news.app.service.FavoriteService;
import com.news.app.service.NewsService;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.ui.NewsDetailHeader;
import com.news.app.utils.UIHelper;
import com.solsarix.base.utils.ValidatorUtils;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.solsarix.base.image.TouchImageView;
import com.solsarix.base.view.CircleProgressView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.pic_gallery)
public class PictureGallery extends UmenAnalyticsActivity{

	public static final String EXTRA_NEWSID_KEY = "id";
	@InjectFragment(R.id.news_content_header)
	private NewsDetailHeader mHeader;
	@InjectView(R.id.photo_pager)
	private ViewPager mPager;
	@InjectView(R.id.photo_title)    
	private TextView mTitle;
	@InjectView(R.id.photo_pagenumber)
	private TextView mPageNum;
	@InjectView(R.id.photo_desc_layout)
	private View mDescLayout;
	@InjectView(R.id.photo_content)
	private TextView mContent;
	
	private Handler mHandler=new Handler();
	private PhotoPagerAdapter mPagerAdapter;
	@Inject
	private FavoriteService favoriteService;
	@Inject
	private NewsService newsService;
	@InjectExtra(EXTRA_NEWSID_KEY)
	private String id;
	private CheckBox mFavoriteSwitch;
	private boolean isVisible=true;
	/**
	 * Each animation is an anonymous subclass whose initializer sets a 500 ms duration; the header
	 * and the description share the same instance when they fade.
	 */
	private AlphaAnimation mShowAnim=new AlphaAnimation(0f, 1f){{this.setDuration(500);}};
	private AlphaAnimation mHideAnim=new AlphaAnimation(1f, 0f){{this.setDuration(500);}};
	@Inject
	private CacheModule cacheModule;
    
	/**
	 * Marks the method for lint as using a HONEYCOMB API, which setLayerType is; the call itself
	 * sits behind the version check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContent.setBackgroundColor(Color.TRANSPARENT);
		// The check is strictly greater than HONEYCOMB (11), so the software layer applies from API 12,
		// not on HONEYCOMB itself.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
			mContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shows a one-based counter, so selecting position 2 of 5 images gives "3/5".
				mPageNum.setText((position+1) + "/" + mPager.getAdapter().getCount());
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		initData();
	}

	private void initData(){
		// The adapter starts without images, so the pager has no pages until refreshUI sets the
		// array and notifies the adapter.
		mPagerAdapter = new PhotoPagerAdapter(this,null);
		mPager.setAdapter(mPagerAdapter);
		new Thread() {
			@Override
			public void run() {
				// findOne runs off the main thread, and its result reaches the views only through
				// refreshUI's post.
				final News news = newsService.findOne(id);
				refreshUI(news);
			}
		}.start();
		
		//title init
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFavoriteSwitch=mHeader.getFavoriteSwitch();
		// The box shows the saved state at once, but its click listener is attached only after the
		// News has loaded, because saving needs that object.
		mFavoriteSwitch.setChecked(favoriteService.contains(id));
	}
	private void refreshUI(final News news){
		// When no news is found, the method returns before posting, so the pager, the texts and
		// the favorite listener stay unset.
		if(ValidatorUtils.isEmpty(news)) return;
		// mHandler was created on the main thread with the activity, so this block updates views
		// on that thread, after onCreate has set mFavoriteSwitch.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mFavoriteSwitch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The box has already toggled when onClick runs, so its checked state is
						// the new one: checked saves the converted news and unchecked deletes it
						// by id.
						boolean isChecked= ((CheckBox)v).isChecked();
						if(isChecked)
							favoriteService.save(FavoriteService.converterToFavoriteNews(news));
						else
							favoriteService.delete(id);
					}
				});
				String[] images=news.getImages();
				mPagerAdapter.setItems(images);
				// notifyDataSetChanged makes the pager read getCount again against the new array.
				mPagerAdapter.notifyDataSetChanged();
				// Guards against a null image array by counting it as zero.
				int imageCount=images==null?0:images.length;
				mHeader.getTitle().setText(news.getTitle());
	    		ViewUtils.setGone(mHeader.getPv(), false);
	    		mHeader.getPv().setText(getString(R.string.pv, news.getHits()));
	    		mTitle.setText(news.getTitle());
				mPageNum.setText("1/"+imageCount);
				mContent.setText(news.getContent());
			}
		});
	}
	
	private class PhotoPagerAdapter extends PagerAdapter{

		private String[] images;
		private Activity activity;
		
	    public void setItems(String[] images){
	    	this.images=images;
	    }
		
		public PhotoPagerAdapter(Activity activity,String[] images) {
			this.images=images;
			this.activity=activity;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String imageUrl=images[position];
			// Inflated without a parent; addView below attaches the view, and it is returned as
			// the page key.
			View contentView=LayoutInflater.from(activity).inflate(R.layout.single_image_container, null);
			final TouchImageView mImg=(TouchImageView)contentView.findViewById(R.id.image);
			final CircleProgressView mProgress=(CircleProgressView)contentView.findViewById(R.id.progress);
			// Each page starts zoomed to 1.5 times.
			mImg.zoomTo(1.5f);
			mImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// toggle header and description visibility
					View mHeaderView=mHeader.getView();
					isVisible=!isVisible;
					if(isVisible){
						mDescLayout.startAnimation(mShowAnim);
						mHeaderView.startAnimation(mShowAnim);
						// The header is made invisible and keeps its space, while the description
						// is made gone so the layout closes over it.
						ViewUtils.setInvisible(mHeaderView, false);
						ViewUtils.setGone(mDescLayout, false);
					} else{
						mDescLayout.startAnimation(mHideAnim);
						mHeaderView.startAnimation(mHideAnim);
						ViewUtils.setInvisible(mHeaderView, true);
						ViewUtils.setGone(mDescLayout, true);
					}
				}
			});
			int[] screenSize=UIHelper.getScreenSize(PictureGallery.this);
			// Loads the image into the page's view and shows progress in its circle view, passing
			// the two values from getScreenSize as the target size.
			cacheModule.loadImageInProgress(imageUrl, mImg, mProgress,screenSize[0],screenSize[1]);
			// The pager lays pages out by position itself; children come and go as pages do.
			container.addView(contentView);
			return contentView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public int getCount() {
			return ValidatorUtils.isEmpty(images)?0:images.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself, so an identity check
			// matches them.
			return view==object;
		}
		
	}
}
