/*
 * Reads and writes bitmaps as files in the app's private files directory, and decodes byte arrays.
 * The sized loaders decode twice. A bounds-only pass fills outWidth and outHeight, sampleSize
 * picks a power-of-two reduction from them, and a second pass decodes the pixels at that
 * reduction.
 */
package com.solsarix.base.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * <p>
 * Desc:图片工具类，文件均位于应用的files目录
 * </p>
 * 
 */
public class BitmapUtils {

	private static final int DEFAULT_QUALITY = 100;

	/**
	 * 读取files目录中的图片
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getPath());
	}

	/**
	 * 读取files目录中的图片，按宽高采样；宽或高不大于0时读取原图
	 */
	public static Bitmap getBitmap(Context context, String fileName, int width, int height) {
		String path = new File(context.getFilesDir(), fileName).getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds pass returns no bitmap; it only fills outWidth and outHeight for sampleSize.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap createBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 按宽高采样解码；宽或高不大于0时解码原图
	 */
	public static Bitmap createBitmap(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		saveImage(context, fileName, bitmap, DEFAULT_QUALITY);
	}

	/**
	 * 以JPEG格式保存到files目录
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap, int quality) throws IOException {
		// MODE_PRIVATE replaces any existing file of that name. The finally block closes the
		// stream even if compress throws.
		OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 不小于目标宽高的最大2次幂采样率，如1000x800采样到300x200得2
	 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		// A zero or negative target keeps sample 1, which means full size.
		if (width > 0 && height > 0) {
			// Doubles while halving once more still leaves both sides at or above the target.
			// Example: 4000x3000 to 500x500 passes at 2000x1500 (sample 2) and 1000x750 (sample
			// 4), then stops because 375 is below 500, giving 4.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		return sample;
	}
}
