/*
 * Shows a toast with the given text, with calls serialized on the class lock and any exception
 * from the toast discarded.
 */
package com.briroro.waiqintong.tools;

import android.content.Context;
import android.widget.Toast;

public class BriroroToast {

    public static void show(Context context, final String text) {

        synchronized (BriroroToast.class) {
            try {
                Toast.makeText(context, text, 1000).show();
            } catch (Exception e) {
            }
        }
    }
}
