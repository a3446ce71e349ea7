/*
 * Splash screen that fades in over three seconds while an advertisement image is fetched, then
 * loads the category tree and moves to Main with it. When the fade ends, a usable category cache
 * is taken directly. Otherwise an offline device gets a dialog offering network settings or exit,
 * and an online one loads from the API on a background thread. Returning from the settings screen
 * either shows the dialog again or retries the load. Loaded categories are cached and passed to
 * Main as a map from root catId to root category with its children filled in.
 */
package com.news.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.api.ApiAction;
import com.news.app.core.AppContext;
import com.news.app.core.CacheModule;
import com.news.app.entity.Advertisement;
import com.news.app.entity.Category;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.ui.main.Main;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class Start extends UmenAnalyticsActivity {

	/**
	 * Matches the Wi-Fi picker started from the dialog to its result in onActivityResult.
	 */
	private final static int CONNECT_NETWORK_REQUEST_CODE = 11;
	
	private final static String CATEGORY_CACHE_KEY = "news_category";
	private final static String ADVERTISEMENT_CACHE_KEY = "index_advertisement";
	/**
	 * Three hours in milliseconds: 1000*60*60*3 = 10,800,000, which fits int arithmetic before it
	 * is widened to long.
	 */
	private final static long ADVERTISEMENT_CACHE_TIME = 1000*60*60*3;	
	
	@Inject
	private AppContext appContext;
	
	@Inject
	private CacheModule cacheModule;
	
	@InjectView(R.id.start_advertisement)
	private ImageView mAdvertisement;
	
	/**
	 * Every parsed category, flat. categorys holds only the roots, keyed by catId.
	 */
	private ArrayList<Category> allCategorys = new ArrayList<Category>();
	private HashMap<String, Category> categorys = new HashMap<String, Category>();
	
	private View rootView;
	private Handler mHandler = new Handler();
	
	private AlertDialog mNotNetworkDialog;
	/** Whether this attempt has already retried after a timeout; each attempt retries once. */
	private boolean retried;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated by hand so the fade animation can run on the root view.
		rootView = mInflater.inflate(R.layout.start, null);
		setContentView(rootView);
		
		// 渐变展示启动屏
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f,1.0f);
		fadeIn.setDuration(3000);
		fadeIn.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				// The advertisement is fetched on its own thread as the fade begins, so it can
				// appear during the splash. Navigation does not wait for it.
				Runnable renderAdvertisement = new Runnable() {
					
					@Override
					public void run() {
						getAdvertisement();						
					}
				};
				new Thread(renderAdvertisement).start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The cache is used only when it is readable and not reported as failed. The cast
				// expects the map that init saved.
				if(cacheModule.isReadDataCache(CATEGORY_CACHE_KEY)
						&&!cacheModule.isCacheDataFailure(CATEGORY_CACHE_KEY)){
					categorys = (HashMap<String, Category>) cacheModule.readObject(CATEGORY_CACHE_KEY);
					toMain();
				}else if(!appContext.isNetworkConnected()){
					mNotNetworkDialog = notNetworkDialog(mContext);
					mNotNetworkDialog.show();
				}else{
					// Online with no usable cache, so the categories are loaded from the API.
					init();
				}
			}     
			});  
		rootView.startAnimation(fadeIn);
	}
	
	private void init(){
		// Each call starts a fresh attempt that may retry once after a timeout.
		retried = false;
		new Thread(){
			public void run() {
				boolean success = loadCategory();
				if(success){
					// Saved before leaving, so a later start can skip the network.
					cacheModule.saveObject(categorys, CATEGORY_CACHE_KEY);
				  	toMain();
				}else{
					// A failed load offers the same choice as being offline: retry after the
					// network settings, or exit.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mNotNetworkDialog = notNetworkDialog(mContext);
							mNotNetworkDialog.show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Attaches, depth first, every category whose parentId equals the parent's catId, then returns
	 * the parent. Example: A (id 5, parent 0), B (id 7, parent 5) and C (parent 7) give A.children
	 * = [B] and B.children = [C].
	 */
	private Category recursionCategory(Category parent){
		for(Category item:allCategorys){
			if(item.getParentId().equals(parent.getCatId())){
               parent.getChildren().add(recursionCategory(item));
			}
		}
		return parent;
	}
	
	// 加载栏目数据
	private boolean loadCategory(){
         try{
	         // The reply must be a JSON array of category objects.
	         String json = ApiAction.allCategory();
	         JSONArray jsonArray = new JSONArray(json);
	         int len = jsonArray.length();
	         JSONObject jsonItem;
	         Category item;
	         for(int i = 0;i<len;i++){
	        	 jsonItem = jsonArray.getJSONObject(i);
	        	 item = Category.jsonTransformBean(jsonItem);
	        	 allCategorys.add(item);
	         }
	         for(Category category:allCategorys){
	        	 // Roots are the categories with parentId "0", and only roots become keys in
	        	 // categorys.
	        	 if(category.getParentId().equals("0")){
	        		 categorys.put(category.getCatId(), recursionCategory(category));
	        	 }
	         }	         
         }catch(Exception e){
        	 if(e instanceof UnknownHostException){
        		 // On a lookup failure or timeout, any cached categories are used even when
        		 // expired. Without a cache, the load has failed.
        		 if(cacheModule.isReadDataCache(CATEGORY_CACHE_KEY)){
        			categorys = (HashMap<String, Category>) cacheModule.readObject(CATEGORY_CACHE_KEY);
        			return true;
        		 }
        		 return false;
        	 }else if(e instanceof ConnectTimeoutException){
        		 if(cacheModule.isReadDataCache(CATEGORY_CACHE_KEY)){
         			categorys = (HashMap<String, Category>) cacheModule.readObject(CATEGORY_CACHE_KEY);
         			return true;
        		 }
        		 // Without a cache, a timeout retries the whole load once, and this call then
        		 // returns the retry's result.
        		 if(retried){
        			 return false;
        		 }
        		 retried = true;
        		 return loadCategory();
        	 }else{
        		 // Any other failure, including unparseable JSON, is printed and fails the load
        		 // with no cache fallback.
        		 e.printStackTrace();
        		 return false;
        	 }
         }
         // Reached only after a full parse; the caller then caches the result.
         return true;
	}
	
	private void getAdvertisement(){
		try{
			Advertisement advertisement = null;
			// The cached advert is reused when it is readable and isCacheDataFailure, given the
			// three-hour window, returns false. Otherwise the advert is fetched and the cache
			// replaced.
			if(cacheModule.isReadDataCache(ADVERTISEMENT_CACHE_KEY)
					&&!cacheModule.isCacheDataFailure(ADVERTISEMENT_CACHE_KEY,ADVERTISEMENT_CACHE_TIME)){
				advertisement = (Advertisement)cacheModule.readObject(ADVERTISEMENT_CACHE_KEY);
			}else{
				String result = ApiAction.advertisement();
				JSONArray advs = new JSONArray(result);
				// An empty array means no advertisement: nothing is shown and nothing is cached.
				if(advs.length()==0){return ;}
				// Only the first entry is used.
				JSONObject item = advs.getJSONObject(0);
				advertisement = Advertisement.jsonTransformBean(item);
				cacheModule.saveObject(advertisement, ADVERTISEMENT_CACHE_KEY);
			}
			final String thumbUrl = advertisement.getThumb();
			// The image view is touched only on the UI thread, through mHandler.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					cacheModule.loadBitmap(thumbUrl, mAdvertisement, null);
				}
			});
		}catch(Exception e){
			// A failure only leaves the advertisement blank. The splash flow still continues on
			// the animation's timer.
			e.printStackTrace();
		}
	}
	
	/**
	 * Not cancelable, so the user must choose. The positive button opens the Wi-Fi picker for a
	 * result; the negative one closes the dialog and exits the app.
	 */
	public AlertDialog notNetworkDialog(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);  
		builder.setTitle(R.string.alert_dialog_default_title);  
		builder.setMessage(R.string.not_connect_network_notification);   
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.connect_network,  
		          new DialogInterface.OnClickListener() {  
		     
		         public void onClick(DialogInterface dialog, int which) {
		        	 startActivityForResult(new Intent("android.net.wifi.PICK_WIFI_NETWORK"), CONNECT_NETWORK_REQUEST_CODE);  
		         }  
		     });  
		       
		        builder.setNegativeButton(R.string.exit_app,  
		        new DialogInterface.OnClickListener() {   
		     
		            public void onClick(DialogInterface dialog, int which) {
		             dialog.dismiss();
		             appManager.AppExit(context);
		            }   
		        });    
		return builder.create();
	}
	
	private void toMain(){
		Intent i = new Intent(mContext, Main.class);
		// Main receives the root map under EXTRA_CATEGORY_KEY. finish keeps the splash out of the
		// back stack.
		i.putExtra(SingleContentContainer.EXTRA_CATEGORY_KEY, categorys);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CONNECT_NETWORK_REQUEST_CODE:
			// Still offline: the same dialog is shown again. Otherwise init starts a new load
			// attempt.
			if(!appContext.isNetworkConnected() && mNotNetworkDialog!=null){
				mNotNetworkDialog.show();
			}else{
				init();
			}
			break;

		default:
			break;
		}
	}
}
