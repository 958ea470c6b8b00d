package com.briroro.waiqintong.tools;

import android.util.Base64;

/**
 * Base64 for text and files sent to the server; the encoded form has no line breaks, so it can sit
 * inside a JSON string.
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Line breaks and other characters outside the alphabet in the input are skipped; null (a
	 * column not yet filled, such as the reply to a waiting application) gives no bytes.
	 */
	public static byte[] decode(String str) {
		return str == null ? new byte[0] : Base64.decode(str, Base64.DEFAULT);
	}
}
