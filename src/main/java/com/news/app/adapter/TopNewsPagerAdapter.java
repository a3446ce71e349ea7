/*
 * Supplies an Android pager with one page per News item, each inflated from a layout whose image
 * view gets the item's thumbnail through a CacheModule taken from the context's RoboGuice
 * injector. When a click listener has been set, a click on a page hands that page's News item to
 * it. The list is held by reference and read afresh by getCount, instantiateItem and getPageTitle,
 * so they see whatever list setItems last stored.
 */
package com.news.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jc.news.R;
import com.news.app.core.CacheModule;
import com.news.app.entity.News;
import com.solsarix.base.utils.ValidatorUtils;

import java.util.ArrayList;

import roboguice.RoboGuice;

public class TopNewsPagerAdapter extends PagerAdapter {
	private ArrayList<News> datas;
	private Context context;
	private PagerItemOnClickListener itemOnClickListener;
	private CacheModule cacheModule;

	public TopNewsPagerAdapter(Context context, ArrayList<News> datas) {
		this.context = context;
		this.datas = datas;
		cacheModule = RoboGuice.getInjector(this.context).getInstance(CacheModule.class);
	}

	public void setItems(ArrayList<News> datas) {
		this.datas = datas;
	}

	/**
	 * Checked only when a page is built, so pages built before this call get no click handler.
	 */
	public void setPagerOnItemClickListener(PagerItemOnClickListener listener) {
		this.itemOnClickListener = listener;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View topNewsLayout = LayoutInflater.from(context).inflate(R.layout.top_news_img, null);
		final News news = datas.get(position);
		final ImageView img = (ImageView) topNewsLayout.findViewById(R.id.top_news_img);
		cacheModule.loadBitmap(news.getThumb(), img);

		if (itemOnClickListener != null) {
			// The item rides on the view's tag, and the handler reads it back from the clicked
			// view.
			topNewsLayout.setTag(news);
			topNewsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					News news = (News) v.getTag();
					itemOnClickListener.OnClick(news);
				}
			});
		}

		container.addView(topNewsLayout, position);
		return topNewsLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public int getCount() {
		// Zero pages when ValidatorUtils.isEmpty reports the list empty, else one per item.
		return ValidatorUtils.isEmpty(datas) ? 0 : datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return datas.get(position).getTitle();
	}

	class TopNewsItemView {
		ImageView mImg;
		TextView mTitle;
	}

	public interface PagerItemOnClickListener {
		void OnClick(News news);
	}
}
