/*
 * Map screen whose onCreate adds nothing beyond BaseMapActivity.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;

public class SigninMapActivity extends BaseMapActivity {

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
	}

}
