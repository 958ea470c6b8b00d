/*
 * Screen whose creation step only delegates to its base map activity.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;

public class MarkMapActivity extends BaseMapActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
