/*
 * Declares native methods backed by the encoder_mp3 library, loaded when the class initializes.
 */
package com.briroro.waiqintong.tools;

public class EnCoderMP3 {

	public native String stringFromJNI();

	public native String readFileJNI();

	public native String lameinit(String pcmPath, String mp3Path);

	static {
		System.loadLibrary("encoder_mp3");
	}

}
