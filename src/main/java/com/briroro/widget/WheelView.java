package com.briroro.widget;

import android.content.Context;
import android.view.View;

/**
 * The wheel that OnWheelChangedListener and OnWheelScrollListener report on; nothing in the app
 * shows one yet, so it is a plain view.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
