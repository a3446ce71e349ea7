package com.news.app.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jc.news.R;
import com.news.app.api.ApiAction;
import com.news.app.ui.SimpleHeader;
import com.news.app.widget.LoadingDialog;
import com.github.kevinsawicki.wishlist.Toaster;
import com.solsarix.base.core.ActivitySupport;
import com.solsarix.base.support.EditTextSupport;

import roboguice.inject.ContentView;
import roboguice.inject.InjectFragment;
import roboguice.inject.InjectView;

/**
 * 我要爆料
 * 
 */
@ContentView(R.layout.disclose)
public class Disclose extends ActivitySupport {
	@InjectFragment(R.id.simple_header)
	private SimpleHeader mHeader;
	@InjectView(R.id.disclose_name)
	private EditText mName;
	@InjectView(R.id.disclose_tel)
	private EditText mTel;
	@InjectView(R.id.disclose_content)
	private EditTextSupport mContent;
	@InjectView(R.id.disclose_submit)
	private Button mSubmit;
	private LoadingDialog mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoading = new LoadingDialog(this);
		mHeader.getTitle().setText(R.string.left_menu_disclose);
		mHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Disclose.this.finish();
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation touches the field (focus, error), so it runs here on the UI thread.
				if (!mContent.validate())
					return;
				mLoading.show();
				new Thread() {
					@Override
					public void run() {
						final boolean sent = submitReport();
						// The dialog, toast and finish belong on the UI thread; a failed send keeps
						// the form open with what was typed.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mLoading.dismiss();
								if (sent) {
									Toaster.showShort(Disclose.this, R.string.submit_success_msg);
									Disclose.this.finish();
								} else {
									Toaster.showShort(Disclose.this, R.string.submit_failure_msg);
								}
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * 提交爆料信息
	 */
	private boolean submitReport() {
		String name = mName.getText().toString();
		String tel = mTel.getText().toString();
		String content = mContent.getText().toString();
		try {
			// A reply other than 200 comes back as null: nothing was taken.
			return ApiAction.feedback(name, tel, "", "", "我要爆料:" + content) != null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
