/*
 * Tests CacheModule's object cache and its image loading. The object half moves cache files'
 * modification times back to show when entries expire and when they clear. The image half loads
 * one picture at reduced and at full size to show memory hits, size-specific entries, and reuse of
 * the saved file by a new instance. It also checks that a reused ImageView ends with the last
 * image requested.
 */
package com.news.app.core;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.news.app.Idle;
import com.solsarix.base.view.CircleProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheModuleTest {
	private Application app;
	private CacheModule cache;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cache = new CacheModule(app);
	}

	private void age(String file, long hours) {
		// Backdates the file's modification time by the given hours, the age the expiry checks
		// below depend on.
		app.getFileStreamPath(file).setLastModified(System.currentTimeMillis() - hours * 3600000L);
	}

	private static int pixel(ImageView img) {
		// Reads one pixel so the assertions can tell images apart by colour.
		return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(1, 1);
	}

	@Test
	public void objectCacheExpiresAfterItsTimeAndClears() {
		assertTrue(cache.isCacheDataFailure("k"));
		assertFalse(cache.isReadDataCache("k"));
		assertTrue(cache.saveObject("v", "k"));
		assertEquals("v", cache.readObject("k"));
		assertFalse(cache.isCacheDataFailure("k"));
		// Under the default lifetime an entry is still fresh at 23 hours and expired at 25.
		// Passing a one-hour limit makes the same 23-hour entry expired.
		age("k", 23);
		assertFalse(cache.isCacheDataFailure("k"));
		assertTrue(cache.isCacheDataFailure("k", 3600000L));
		age("k", 25);
		assertTrue(cache.isCacheDataFailure("k"));
		// An expired entry still reports readable cache until it is deleted.
		assertTrue(cache.isReadDataCache("k"));
		assertTrue(cache.deleteObject("k"));
		assertNull(cache.readObject("k"));
		cache.saveObject("w", "k2");
		age("k2", 1);
		// clearAppCache removes entries whatever their age, so the one-hour-old k2 goes too.
		assertTrue(cache.clearAppCache());
		assertFalse(cache.isReadDataCache("k2"));
	}

	@Test
	public void imagesLoadWithProgressThenFromMemoryAndFiles() throws Exception {
		final List<String> texts = new ArrayList<>();
		final CircleProgressView progress = new CircleProgressView(app, null) {
			@Override
			public void setText(String text) {
				texts.add(text);
			}
		};
		final ImageView img = new ImageView(app);
		String url = "uploadfile/pic/t4.png";
		// The request is 32x24, while the picture is 64 wide at full size (as the later full load
		// shows), so sampling halves it.
		cache.loadImageInProgress(url, img, progress, 32, 24);
		Idle.until(() -> progress.getVisibility() == View.GONE);
		assertEquals("100%", texts.get(texts.size() - 1));
		assertEquals(0xFFFFFF & ("/" + url).hashCode(), 0xFFFFFF & pixel(img));
		Bitmap small = ((BitmapDrawable) img.getDrawable()).getBitmap();
		assertEquals(32, small.getWidth());
		ImageView again = new ImageView(app);
		cache.loadImageInProgress(url, again, progress, 32, 24);
		// No idle is needed: a second request at the same size returns the same Bitmap instance
		// straight away.
		assertSame(small, ((BitmapDrawable) again.getDrawable()).getBitmap());
		// the same image at full size is not the small one kept before
		ImageView full = new ImageView(app);
		cache.loadBitmap(url, full, (Bitmap) null);
		Idle.until(() -> ((BitmapDrawable) full.getDrawable()).getBitmap() != null);
		assertEquals(64, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
		ImageView fromFileAtSize = new ImageView(app);
		// A new CacheModule starts with an empty memory cache, yet the image appears without
		// waiting, read from the file the first load saved and sampled to 32.
		new CacheModule(app).loadImageInProgress(url, fromFileAtSize, progress, 32, 24);
		assertEquals(32, ((BitmapDrawable) fromFileAtSize.getDrawable()).getBitmap().getWidth());

		// a reused view keeps the image it was last asked for when an older download ends
		ImageView row = new ImageView(app);
		cache.loadBitmap("uploadfile/pic/slow.png", row, (Bitmap) null);
		cache.loadBitmap(url, row, (Bitmap) null);
		// The empty AsyncTask queued after both loads serves as a marker. Once its onPostExecute
		// runs, the row must show the second URL's colour, not the slow image's.
		final boolean[] after = { false };
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				after[0] = true;
			}
		}.execute();
		Idle.until(() -> after[0]);
		assertEquals(0xFFFFFF & ("/" + url).hashCode(), 0xFFFFFF & pixel(row));

		Bitmap own = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		own.eraseColor(0xFF112233);
		// A file written straight into the files directory is picked up for a URL ending in the
		// same name, with no download.
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "pre.png"))) {
			own.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView fromFile = new ImageView(app);
		new CacheModule(app).loadBitmap("uploadfile/pic/pre.png", fromFile, (Bitmap) null);
		// PNG is lossless, so the exact colour comes back.
		assertEquals(0xFF112233, pixel(fromFile));
	}
}
