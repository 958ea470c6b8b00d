/*
 * Map screen that only runs the base map activity's creation, adding nothing.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;

public class LocusMapViewActivity extends BaseMapActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	
}
