/*
 * Shows one topic article and its comment list, and lets the user post a comment and vote on
 * comments. The news id and category name come from intent extras, and the category name becomes
 * the header title. Separate background threads fetch the article through NewsService and the
 * comments through ApiAction. Every result is posted to mHandler so views change only on the main
 * thread. After a successful submission the comments are fetched again. Votes update the local
 * count without a reload.
 */
package com.news.app.ui.topic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jc.news.R;
import com.news.app.api.ApiAction;
import com.news.app.entity.Comment;
import com.news.app.entity.News;
import com.news.app.service.NewsService;
import com.news.app.sup.UmenAnalyticsActivity;
import com.news.app.ui.SimpleHeader;
import com.news.app.utils.DateUtil;
import com.news.app.utils.UIHelper;
import com.solsarix.base.utils.ValidatorUtils;
import com.news.app.widget.LoadingDialog;
import com.github.kevinsawicki.wishlist.SingleTypeAdapter;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.github.kevinsawicki.wishlist.Toaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

@ContentView(R.layout.topic_detail)
public class TopicDetail extends UmenAnalyticsActivity {

	public static final String EXTRA_NEWSID_KEY = "id";
	public static final String EXTRA_CATNAME_KEY = "catName";
	
	private Activity mActivity;
	private LoadingDialog mLoading;
	/**
	 * Used for the article fetch, the comment fetch and comment submission.
	 */
	@InjectExtra(EXTRA_NEWSID_KEY) private String id;
	@InjectExtra(EXTRA_CATNAME_KEY) private String catName;
	@Inject private NewsService newsService;
	@InjectFragment(R.id.simple_header) private SimpleHeader mHeader;
	/** 新闻标题 */
	@InjectView(R.id.topic_detail_title) private TextView mArticleTitle;
	/** 输入时间 */
	@InjectView(R.id.topic_detail_inputtime) private TextView mInputTime;
	/** 新闻内容 */
	@InjectView(R.id.topic_detail_content) private WebView mContent;
	/** 评论数 */
	@InjectView(R.id.topic_comment_count) private TextView mCommentCount;
	/** 新闻评论列表 */
	@InjectView(R.id.topic_detail_comments) private ListView mComments;
	/** 新闻评论内容 */
	@InjectView(R.id.topic_detail_comment_content) private EditText mCommentContent;
	/** 新闻提交评论内容 */
	@InjectView(R.id.topic_detail_comment_submit)	private Button mCommentSubmit;

	/**
	 * Kept as the server's text so it can go straight into the count string; it shows "0" until
	 * comments load.
	 */
	private String commentCount = "0";
	private CommentItemAdapter mCommentAdapter;
	/**
	 * Created during field initialisation on the main thread, so posted Runnables run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		mLoading = new LoadingDialog(mActivity);
		this.init();
	}
	
	private void init() {
		mHeader.getTitle().setText(catName);
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mCommentSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitComment();
			}
		});
		mCommentCount.setText(getString(R.string.topic_comment_count, commentCount));
		mCommentAdapter = new CommentItemAdapter();
		mComments.setAdapter(mCommentAdapter);
		// The article and the comments load in parallel, and either may finish first, since each
		// updates different views.
		new Thread() {
			public void run() {
				// A null result leaves the article views unchanged.
				News news = newsService.findOne(id);
				renderViews(news);
			}
		}.start();
		this.loadComment();
	}
	
	private void renderViews(final News news) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if ( news != null ) {
					mArticleTitle.setText(news.getTitle());
					// Passing false makes the header's page-view label visible, and it is filled
					// with the hit count.
					ViewUtils.setGone(mHeader.getPv(), false);
					mHeader.getPv().setText(getString(R.string.pv, news.getHits()));
					mInputTime.setText(DateUtil.transformDate(
							"yyyy年MM月dd日 HH:mm", news.getInputTime()));
					// HTML is loaded with a base URL so that relative links and images in the
					// content resolve against it.
					mContent.loadDataWithBaseURL(
							"http://app.news.example", news.getContent(), "text/html", "utf-8", null);
				}
			}
		});
	}

	private void loadComment() {
		new Thread() {
			public void run() {
				try {
					String result = ApiAction.getComment(id);
					// A response of "0" skips parsing and the UI update, so the previous list and
					// count stay on screen.
					if ( !result.equals("0") ) {
						final ArrayList<Comment> comments = new ArrayList<Comment>();
						// Malformed JSON here reaches the outer catch, which shows the error
						// toast.
						final JSONObject resultJson = new JSONObject(result);
						// A bad item stops parsing but keeps the earlier ones. If item 4 of 5
						// fails, 3 comments are shown and the count still comes from "count".
						try {
							JSONArray datas = resultJson.optJSONArray("listdata");
							if ( datas != null ) {
								int len = datas.length();
								for ( int i = 0; i < len; i++ ) {
									comments.add(Comment.jsonTransformBean(datas.getJSONObject(i)));
								}
							}
						} catch ( JSONException e ) {
						}
						Runnable refreshUI = new Runnable() {
							public void run() {
								commentCount = resultJson.optString("count", "0");
								mCommentCount.setText(getString(R.string.topic_comment_count, commentCount));
								
								mCommentAdapter.setItems(comments);
								mCommentAdapter.notifyDataSetChanged();
								
								// Runs after notifyDataSetChanged so the height is measured from
								// the new rows.
								UIHelper.setListViewHeightBasedOnChildren(mComments);
							}
						};
						mHandler.post(refreshUI);
					}					
				} catch ( Exception e ) {
					e.printStackTrace();
					Toaster.showShort(mActivity, R.string.topic_comment_item_op_msg);
				}
			}
		}.start();
	}

	private void submitComment() {
		final String content = mCommentContent.getText().toString();
		// An empty comment is rejected before any network call or loading dialog.
		if ( ValidatorUtils.isEmpty(content) ) {
			Toaster.showShort(mActivity, "请填写内容");
		} else {
			mLoading.show();
			new Thread() {
				public void run() {
					try {
						String result = ApiAction.comment(id, content);
						JSONObject jsonObj = new JSONObject(result);
						// The server's "data" text is shown as the result message whatever the
						// outcome.
						Toaster.showLong(mActivity, jsonObj.optString("data"));
						mHandler.post(new Runnable() {
							public void run() {
								mLoading.dismiss();
								// The input is cleared and the list refetched only after a
								// response that parses as JSON.
								mCommentContent.setText("");
								loadComment();
							}
						});
					} catch ( Exception e ) {
						e.printStackTrace();
						// The wait ends and the typed comment stays for another try.
						mHandler.post(new Runnable() {
							public void run() {
								mLoading.dismiss();
								Toaster.showShort(mActivity, R.string.topic_comment_item_op_msg);
							}
						});
					}
					
				}
			}.start();
		}
	}
	
	private class CommentItemAdapter extends SingleTypeAdapter<Comment> {

		public CommentItemAdapter() {
			super(mActivity, R.layout.topic_comment_item);
		}

		@Override
		protected int[] getChildViewIds() {
			// Order matters: update reads these views as textView(i) and view(i) by index into
			// this array.
			return new int[] { 
					R.id.topic_comment_item_user,
					R.id.topic_comment_item_num,
					R.id.topic_comment_item_content,
					R.id.topic_comment_item_time,
					R.id.topic_comment_item_up,
					R.id.topic_comment_item_up_text,
					R.id.topic_comment_item_down,
					R.id.topic_comment_item_down_text
			};
		}

		@Override
		protected void update(int position, final Comment item) {
			textView(0).setText(getString(R.string.topic_comment_item_header_user, item.getIp()));
			// Comments are numbered downward. With 5 comments, row 0 shows 5 and row 4 shows 1.
			textView(1).setText(getString(R.string.topic_comment_item_header_num, getCount() - position));
			textView(2).setText(item.getContent());
			// lasttime is in seconds; multiplying by 1000L gives milliseconds as a long. For
			// 2,000,000 seconds that is 2,000,000,000 ms, which still fits in an int, but
			// 3,000,000 seconds gives 3,000,000,000, which would overflow int arithmetic.
			textView(3).setText(DateUtil.transformDate("yyyy-MM-dd HH:mm", item.getLasttime() * 1000L));
			// The listener is set again on each bind so it votes for the comment now shown in this
			// row.
			view(4).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() {
						public void run() {
							try {
								final boolean success = supportCommentOp(item.getId());
								mHandler.post(new Runnable() {
									public void run() {
										if ( success ) {
											// Only the local count is increased;
											// notifyDataSetChanged rebinds the row so the label
											// shows it.
											item.setSupport(item.getSupport() + 1);
											notifyDataSetChanged();
										} else {
											Toaster.showShort(mActivity, R.string.topic_comment_item_op_msg);
										}
									}
								});
							} catch ( Exception e ) { 
								e.printStackTrace();
							}
						}
					}.start();
				}
			});
			textView(5).setText(getString(R.string.topic_comment_item_footer_up, item.getSupport()));
			view(6).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread() {
						public void run() {
							try {
								final boolean success = oppositionCommentOp(item.getId());
								mHandler.post(new Runnable() {
									public void run() {
										if ( success ) {
											item.setOpposition(item.getOpposition() + 1);
											notifyDataSetChanged();
										} else {
											Toaster.showShort(mActivity, R.string.topic_comment_item_op_msg);
										}
									}
								});
							} catch ( Exception e ) { 
								e.printStackTrace();
							}
						}
					}.start();
				}
			});
			textView(7).setText(getString(R.string.topic_comment_item_footer_down, item.getOpposition()));
		}
		
		/**
		 * Returns true only when the response parses and "status" is nonzero. A missing status
		 * reads as 0, and any exception gives false.
		 */
		private boolean supportCommentOp(String id) {
			boolean supported = false;
			try {
				String result = ApiAction.supportComment(id);
				JSONObject jsonObj = new JSONObject(result);
				int status = jsonObj.optInt("status");
				supported = ( status != 0 );
			} catch ( Exception e ) {}
			return supported;
			
		}
		/**
		 * Same rule as supportCommentOp, for the opposition vote.
		 */
		private boolean oppositionCommentOp(String id) {
			boolean opposed = false;
			try {
				String result = ApiAction.oppositionComment(id);
				JSONObject jsonObj = new JSONObject(result);
				int status = jsonObj.optInt("status");
				opposed = ( status != 0 );
			} catch ( Exception e ) {}
			return opposed;
		}
	}
}
