package com.news.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.jc.news.R;
import com.news.app.api.ApiAction;
import com.news.app.entity.AppVersion;
import com.news.app.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Checks the server for a newer version of the app, offers its change log and installs the
 * downloaded package.
 */
public class UpdateManager {

	private static final String TAG = UpdateManager.class.getSimpleName();
	private static final String APK_NAME = "update.apk";
	private static UpdateManager updateManager;

	private UpdateManager() {
	}

	public static synchronized UpdateManager getUpdateManager() {
		if (updateManager == null)
			updateManager = new UpdateManager();
		return updateManager;
	}

	/**
	 * Call on the UI thread. The request runs on a worker thread and the result comes back to
	 * the calling thread.
	 * 
	 * @param isShowMsg
	 *            true tells the user also when the app is already the newest or the check failed
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				AppVersion version = null;
				try {
					String result = ApiAction.appVersion();
					if (result != null)
						version = AppVersion.jsonTransformBean(new JSONObject(result));
				} catch (Exception e) {
					Log.w(TAG, "Check update failed", e);
				}
				final AppVersion newVersion = version;
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(context, newVersion, isShowMsg);
					}
				});
			}
		}.start();
	}

	private void showResult(final Context context, final AppVersion version, boolean isShowMsg) {
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			current = "0";
		}
		if (version != null && compareVersion(version.getAppVersion(), current) > 0) {
			// must "1" forces the update: no way to put it off.
			boolean must = "1".equals(version.getMust());
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.update_title, version.getAppVersion()));
			builder.setMessage(version.getChangeLog());
			builder.setCancelable(!must);
			builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					download(context, version.getDownloadUrl());
				}
			});
			if (!must)
				builder.setNegativeButton(R.string.update_later, null);
			builder.show();
		} else if (isShowMsg) {
			UIHelper.ToastMessage(context, version == null ? R.string.update_check_failed : R.string.update_newest);
		}
	}

	/**
	 * Downloads the package into the app's files dir off the UI thread, then opens it with the
	 * package installer.
	 */
	private void download(final Context context, final String url) {
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] data = ApiAction.thumbPic(url);
					if (data == null)
						return;
					final File apk = new File(context.getFilesDir(), APK_NAME);
					FileOutputStream out = new FileOutputStream(apk);
					try {
						out.write(data);
					} finally {
						out.close();
					}
					// The installer runs in another process and must be able to read the file.
					apk.setReadable(true, false);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					Log.w(TAG, "Download update failed", e);
				}
			}
		}.start();
	}

	/**
	 * Compares dotted version numbers part by part, a missing part counting as 0: "1.10" is
	 * newer than "1.9".
	 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
