package com.briroro.waiqintong.dialog;

import android.content.Context;

import com.briroro.waiqintong.tools.BriroroToast;

/**
 * Shows a short message to the user as a toast.
 */
public class ShowMessage {

	public static void showMessage(Context context, String message) {
		BriroroToast.show(context, message);
	}
}
