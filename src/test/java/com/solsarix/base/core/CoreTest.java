/*
 * Robolectric tests for the base core classes. The cache test covers CacheModule's saved object
 * files and their age limit. It then covers loadBitmap with an empty URL, with a downloaded image
 * reported through the image load listener, and with a file already on disk. The exception test
 * checks the type KnownExceptionHandler gives each exception class and the text of its toasts. The
 * progress test attaches and removes ProgressActivity's overlay window, idling the main looper
 * after each setShown call.
 */
package com.solsarix.base.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.news.app.Idle;
import com.solsarix.base.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the pixel at (1, 1); the tests use it to tell which bitmap an ImageView holds.
	 */
	private static int pixel(ImageView img) {
		return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void cacheModuleExpiresObjectsAndCachesImagesInMemoryAndFiles() throws Exception {
		CacheModule cache = new CacheModule(app);
		// An object that was never saved is reported as expired.
		assertTrue(cache.isCacheDataFailure("o"));
		cache.saveObject("v", "o");
		assertEquals("v", cache.readObject("o"));
		assertFalse(cache.isCacheDataFailure("o"));
		// Back-dating the file by 25 hours makes it expired under the default limit but not under
		// an explicit 26-hour limit of 26 * 3600000 = 93600000 ms.
		app.getFileStreamPath("o").setLastModified(System.currentTimeMillis() - 25 * 3600000L);
		assertTrue(cache.isCacheDataFailure("o"));
		assertFalse(cache.isCacheDataFailure("o", 26 * 3600000L));
		assertTrue(cache.deleteObject("o"));
		assertFalse(cache.isReadDataCache("o"));

		Bitmap def = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		final ImageView img = new ImageView(app);
		// An empty URL leaves the default bitmap shown.
		cache.loadBitmap("", img, def);
		assertSame(def, ((BitmapDrawable) img.getDrawable()).getBitmap());
		final List<Bitmap> loaded = new ArrayList<>();
		// The listener collects each loaded bitmap, giving the test a signal that the asynchronous
		// load has finished.
		cache.setImageLoadListener(loaded::add);
		String url = "app.news.example/uploadfile/pic/b4.png";
		cache.loadBitmap(url, img, def);
		Idle.until(() -> !loaded.isEmpty());
		// The served image's colour is expected to come from the hashCode of the URL path; masking
		// with 0xFFFFFF compares only the RGB bits and ignores alpha.
		assertEquals("/uploadfile/pic/b4.png".hashCode() & 0xFFFFFF, pixel(img) & 0xFFFFFF);
		assertSame(loaded.get(0), cache.loadBitmapForCache(url));
		// The downloaded file is stored in the files directory under the last segment of the URL
		// path.
		assertTrue(new File(app.getFilesDir(), "b4.png").exists());

		// Saving the recoloured def as bpre.png puts a known image on disk. A URL ending in that
		// name, loaded with a null default, is expected to show that file's colour.
		def.eraseColor(0xFF445566);
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "bpre.png"))) {
			def.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		cache.loadBitmap("app.news.example/x/bpre.png", img, null);
		assertEquals(0xFF445566, pixel(img));
	}

	@Test
	public void knownExceptionsAreSortedNarrowestFirst() {
		Throwable[] thrown = { new UnknownHostException(), new ConnectException(), new SocketException(),
				new FileNotFoundException(), new IllegalStateException(), new Exception() };
		// The expected types line up index by index with thrown. ConnectException is a subclass of
		// SocketException yet gets 1, not 2, so the subclass must be matched before its parent. A
		// plain Exception gets 0.
		int[] types = { 1, 1, 2, 3, 4, 0 };
		for (int i = 0; i < thrown.length; i++)
			assertEquals(types[i], KnownExceptionHandler.handleKnownException(thrown[i]).getType());
		KnownExceptionHandler.handleKnownException(new ConnectException()).makeToast(app);
		assertEquals(app.getString(R.string.excpetion_network_not_connected), ShadowToast.getTextOfLatestToast());
		// server pairs an exception with a caller-supplied message, and that message becomes the
		// toast text.
		KnownExceptionHandler.server(new IOException(), "busy").makeToast(app);
		assertEquals("busy", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void progressActivityShowsAndHidesItsOverlay() {
		ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
		View overlay = new View(activity);
		activity.setProgressView(overlay);
		activity.setShown(true);
		// Idling runs any work that setShown posted to the main thread, so attachment is checked
		// only after that work is done.
		shadowOf(getMainLooper()).idle();
		assertTrue(overlay.isAttachedToWindow());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
		// FLAG_NOT_FOCUSABLE stops the overlay window from taking key focus from the activity.
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		// placed as the window manager places it, the overlay is centred on the screen
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Rect at = new Rect();
		// For a 1080x1920 display, a centred zero-size box lands at (540, 960), the half-width and
		// half-height asserted below.
		Gravity.apply(params.gravity, 0, 0, new Rect(0, 0, dm.widthPixels, dm.heightPixels), params.x, params.y, at);
		assertEquals(new Point(dm.widthPixels / 2, dm.heightPixels / 2), new Point(at.centerX(), at.centerY()));
		activity.setShown(false);
		shadowOf(getMainLooper()).idle();
		assertFalse(overlay.isAttachedToWindow());
	}
}
