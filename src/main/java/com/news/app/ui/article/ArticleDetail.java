/*
 * Shows one article, chosen by the id extra, under the category name from the catName extra. Setup
 * wires the header back button, sets the favorite switch from whether the id is already saved, and
 * attaches the related-news list, then a background thread loads the article. renderViews then
 * attaches the favorite toggle and posts the title, hit count, date, HTML body and related items
 * to the main thread through the handler. Tapping a related item starts another instance of this
 * screen for that item in the same category.
 */
package com.news.app.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.core.CacheModule;
import com.news.app.entity.News;
import com.news.app.service.FavoriteService;
import com.news.app.service.NewsService;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.ui.NewsDetailHeader;
import com.news.app.utils.DateUtil;
import com.news.app.utils.UIHelper;
import com.solsarix.base.utils.ValidatorUtils;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.kevinsawicki.wishlist.ViewUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.article_detail)
public class ArticleDetail extends UmenAnalyticsActivity {
	
	public static final String EXTRA_CATNAME_KEY = "catName";
	
	public static final String EXTRA_NEWSID_KEY = "id";
	
	@Inject
	private NewsService newsService;
	
	@Inject
	private CacheModule cacheModule;
	
	@Inject
	private FavoriteService favoriteService;
	
	@InjectExtra(EXTRA_CATNAME_KEY)
	private String catName;
	
	@InjectExtra(EXTRA_NEWSID_KEY)
	private String id;
	
	@InjectFragment(R.id.news_content_header)
	private NewsDetailHeader mHeader;
	
	private CheckBox mFavoriteSwitch;
	
	@InjectView(R.id.article_detail_title)
	private TextView mArticleTitle;
	@InjectView(R.id.article_detail_inputtime)
	private TextView mInputTime;
	@InjectView(R.id.article_detail_content)
	private WebView mContent;
	
	@InjectView(R.id.article_related_news)
	private ListView mRelatedNews;
	
	private RelatedNewsAdapter mRelatedAdapter;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the loading
	 * thread update views on that thread.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	private void init(){
		mHeader.getTitle().setText(catName);
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mFavoriteSwitch = mHeader.getFavoriteSwitch();
		// The switch only reflects the saved state here; its click handler is added after the
		// article loads.
		mFavoriteSwitch.setChecked(favoriteService.contains(id));
		
		mRelatedAdapter = new RelatedNewsAdapter(this);
		
		mRelatedNews.setAdapter(mRelatedAdapter);
		mRelatedNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				News news = (News)parent.getItemAtPosition(position);
				// Carries the current category name forward, so the new screen's header shows the
				// same title.
				Intent article = new Intent(ArticleDetail.this, ArticleDetail.class);
				article.putExtra(ArticleDetail.EXTRA_CATNAME_KEY, catName);
				article.putExtra(ArticleDetail.EXTRA_NEWSID_KEY, news.getId());
				startActivity(article);
			}
		});
		
		new Thread(){
			@Override
			public void run() {
				final News news = newsService.findOne(id);
				renderViews(news);
			}
		}.start();
	}
	
	/**
	 * Returns without doing anything when the lookup yields no article, so the favorite switch
	 * then has no click listener and the views stay empty.
	 */
	private void renderViews(final News news){
		if(ValidatorUtils.isEmpty(news))
			return;
		mFavoriteSwitch.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * 点击时
			 */
			@Override
			public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so checked means the user
                // just marked it: a favorite built from the loaded article is saved, while
                // unchecked removes it by this screen's id.
                boolean isChecked =((CheckBox)v).isChecked();
         		if(isChecked){
         			favoriteService.save(FavoriteService.converterToFavoriteNews(news));
         		}else{
         			favoriteService.delete(id);
         		}
			}
		});
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(news != null){
					mArticleTitle.setText(news.getTitle());
					// The hit-count label is revealed only once an article is present.
					ViewUtils.setGone(mHeader.getPv(), false);
					mHeader.getPv().setText(getString(R.string.pv, news.getHits()));
					mInputTime.setText(DateUtil.transformDate("yyyy年MM月dd日 HH:mm", news.getInputTime()));
					// The body is loaded with a fixed base URL, so relative links and image paths
					// in the HTML resolve against it.
					mContent.loadDataWithBaseURL("http://app.news.example", htmlHandle(news.getContent()), "text/html", "utf-8", null);
					mRelatedAdapter.setItems(news.getRelated());
					UIHelper.setListViewHeightBasedOnChildren(mRelatedNews);
				}
			}
		});
	}
	
	/**
	 * Stretches images to the WebView's width by inserting a width attribute after each lowercase
	 * "<img". Example: "<img src='a'>" is found at 0, offset becomes 5 (past "<img" and the next
	 * character), and the result is "<img  width='100%' src='a'>". Searching resumes from that
	 * offset, and the inserted text holds no "<img", so each tag is patched once.
	 */
	private String htmlHandle(String html){
		StringBuilder mHtml = new StringBuilder(html);
		int offset = 0;
		while((offset = mHtml.indexOf("<img",offset)) != -1){
			offset +=5;
			mHtml.insert(offset, " width='100%' ");
		}
		return mHtml.toString();
	}

	private class RelatedNewsAdapter extends SingleTypeAdapter<News> {

		public RelatedNewsAdapter(Context context) {
			super(context, R.layout.news_related_list_item);
		}

		@Override
		protected int[] getChildViewIds() {
			return new int[] {
					R.id.related_news_img,
					R.id.related_news_title,
					R.id.related_news_desc};
		}

		@Override
		protected void update(int position, News item) {
			// Child index 0 is the thumbnail view, 1 the title and 2 the description, matching the
			// order in getChildViewIds.
			setText(1, item.getTitle());
			setText(2, item.getDescription());
			ImageView mImg = imageView(0);
			// Related thumbnails are requested at 70 by 70.
			cacheModule.loadBitmap(item.getThumb(), mImg, null, 70,70);
		}
	}
	
}
