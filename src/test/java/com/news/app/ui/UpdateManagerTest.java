/*
 * Tests the update check. When Main starts and the server has a newer version, a cancelable
 * change-log dialog appears, and its positive button downloads a package and starts its install.
 * An up-to-date app stays silent at start and reports being newest only when the check is started
 * from the menu. The last test pins the numeric rule for comparing dotted version strings.
 */
package com.news.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jc.news.R;
import com.news.app.Idle;
import com.news.app.ui.main.Main;
import com.news.app.ui.main.RighterFragmentTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	@Test
	public void newerVersionAtMainStartOffersChangeLogAndInstalls() {
		Main main = RighterFragmentTest.startMain();
		Idle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("天气页显示PM2.5"));
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it finds, since a lambda cannot
		// assign a local variable.
		Intent[] install = new Intent[1];
		Idle.until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent points at the downloaded file, which must not be empty.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void sameVersionIsSilentAtStartAndNewestFromMenu() {
		// Sets the installed version name to 1.1, so the server's version no longer counts as
		// newer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		Main main = RighterFragmentTest.startMain();
		long end = System.currentTimeMillis() + 1500;
		// Gives the start-up check 1.5 s to show something before asserting that it showed
		// nothing.
		Idle.until(() -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getLatestToast());
		main.findViewById(R.id.setting_check_update).performClick();
		Idle.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.update_newest), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void comparesDottedVersionsByNumber() {
		// Parts compare as numbers: 10 beats 9, where a string comparison would say the opposite.
		assertTrue(UpdateManager.compareVersion("1.10", "1.9") > 0);
		assertTrue(UpdateManager.compareVersion("1.0.1", "1.0") > 0);
		assertTrue(UpdateManager.compareVersion("0.9", "1.0") < 0);
		// Missing parts count as zero, so 1 equals 1.0.
		assertEquals(0, UpdateManager.compareVersion("1.0", "1"));
	}
}
