/*
 * An activity that only runs the base class setup and sets no content of its own.
 */
package com.briroro.waiqintong.mokexun;

import android.os.Bundle;

import com.briroro.waiqintong.activity.BaseActivity;

public class NameCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
