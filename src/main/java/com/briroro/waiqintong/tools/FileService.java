package com.briroro.waiqintong.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Prepares photos for upload.
 */
public class FileService {

	/** Longest side, in pixels, of an uploaded photo. */
	private static final int MAX_SIDE = 1024;
	private static final int QUALITY = 80;

	/**
	 * Scales the photo down so its longest side is at most MAX_SIDE pixels and returns it as JPEG
	 * bytes. The given bitmap is left untouched.
	 */
	public static byte[] imageZoom(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longest = Math.max(w, h);
		Bitmap scaled = bitmap;
		if (longest > MAX_SIDE) {
			float ratio = (float) MAX_SIDE / longest;
			scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)),
					Math.max(1, Math.round(h * ratio)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
		if (scaled != bitmap) {
			scaled.recycle();
		}
		return baos.toByteArray();
	}
}
