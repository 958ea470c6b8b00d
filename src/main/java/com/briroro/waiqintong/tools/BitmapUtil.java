package com.briroro.waiqintong.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Converts between a Bitmap and its encoded bytes.
 */
public class BitmapUtil {

	/**
	 * Encodes the bitmap as a JPEG at full quality (it is uploaded as a .jpg file).
	 */
	public static byte[] BitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Decodes image bytes; returns null for no bytes or bytes that are not an image.
	 */
	public static Bitmap BytesToBimap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
