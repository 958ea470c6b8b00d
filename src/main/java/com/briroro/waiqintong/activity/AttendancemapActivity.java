/*
 * Map screen that adds nothing beyond calling BaseMapActivity's onCreate.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;

public class AttendancemapActivity extends BaseMapActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
