/*
 * Lists categories from the fragment arguments in a ListView, two per row, and opens
 * SingleContentContainer for the category whose cell is tapped. onCreate reads the list and
 * onViewCreated builds the adapter once the injected list view exists. The adapter maps row N to
 * items 2N and 2N+1, and each image is loaded through the injected CacheModule.
 */
package com.news.app.ui.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.core.CacheModule;
import com.news.app.entity.Category;
import com.news.app.sup.UmenAnalyticsFragment;
import com.news.app.ui.SingleContentContainer;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.kevinsawicki.wishlist.ViewUtils;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class OrgFragment extends UmenAnalyticsFragment {

	public static final String EXTRA_CATEGORY_KEY="categorys";
	private ArrayList<Category> orgCategorys;
	private Activity mActivity;
	@Inject
	private CacheModule cacheModule;
	@InjectView(R.id.org_listview)
	private ListView mOrgLv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the caller to have put an ArrayList of Category under EXTRA_CATEGORY_KEY; the
		// cast is unchecked.
		orgCategorys=(ArrayList<Category>)getArguments().getSerializable(EXTRA_CATEGORY_KEY);
		mActivity=getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.org_content, container,false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}
	private void init(){
		OrgListAdapter mListAdapter=new OrgListAdapter(mActivity,orgCategorys);
		mOrgLv.setAdapter(mListAdapter);
	}
	/** Shows two categories per list row. */
	class OrgListAdapter extends SingleTypeAdapter<Category>{

		private LayoutInflater inflater;
		
		/**
		 * Every cell shares this one listener, which learns the category to open from the Category
		 * that update stored as the cell's tag.
		 */
		private View.OnClickListener mImageOnClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Category orgItem=(Category)v.getTag();
				Intent newsIntent = new Intent(mActivity,SingleContentContainer.class);
				// Uses the same "categorys" key that this fragment reads its own list from.
				newsIntent.putExtra("categorys", orgItem);
				startActivity(newsIntent);				
			}
		};
		@Override
		protected int[] getChildViewIds() {
			return new int[]{R.id.pic_img1,R.id.pic_title1,
							 R.id.pic_img2,R.id.pic_title2
							};
		}
		
		public OrgListAdapter(Context context,ArrayList<Category> datas) {
			super(context, R.layout.pic_list_item);
			this.inflater =LayoutInflater.from(context);
			setItems(datas);
		}

		@Override
		public int getCount() {
			// The row count is the item count halved and rounded up: 5 items give 2.5+0.5=3 rows,
			// while 4 items give 2.5, which truncates to 2.
			return (int) (super.getCount()/2f+0.5f);
		}
		
		@Override
		protected void update(int position, Category item) {
			Log.d("Org", position+"");
			ImageView mImg1=imageView(0);
			// Clears any bitmap left over from a recycled row before the cached load fills the
			// view.
			mImg1.setImageBitmap(null);
			cacheModule.loadBitmap(item.getImage(), mImg1,120,100);
			setText(1,item.getCatName());
			// The listener and tag go on the image's parent, so the whole cell is clickable, not
			// just the picture.
			View mPicLayout1=(View)mImg1.getParent();
			mPicLayout1.setTag(item);
			mPicLayout1.setOnClickListener(mImageOnClick);
			
			int secondPosition=position*2+1;
			Category secondItem;
			try{
				secondItem=getItem(secondPosition);
			} catch(IndexOutOfBoundsException e){
				// odd number of items: the last row has no second entry
				ImageView mImg2=imageView(2);
				ViewUtils.setInvisible((View)mImg2.getParent(), true);
				return;
			}
			ImageView mImg2=imageView(2);
			mImg2.setImageBitmap(null);
			// A recycled row may have had its second cell hidden as the odd last row, so the cell
			// is shown again here.
			ViewUtils.setInvisible((View)mImg2.getParent(), false);
			cacheModule.loadBitmap(secondItem.getImage(), mImg2,120,100);
			setText(3,secondItem.getCatName());
			View mPicLayout2=(View)mImg2.getParent();
			mPicLayout2.setTag(secondItem);
			mPicLayout2.setOnClickListener(mImageOnClick);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = initialize(inflater.inflate(R.layout.pic_list_item, null));
			}

			// Passes the first item of the pair, so row 2 starts at item 4 and update then looks
			// up item 5 for the second cell.
			update(position, convertView,getItem(position*2));
			return convertView;
		}
		
		
	}

}
