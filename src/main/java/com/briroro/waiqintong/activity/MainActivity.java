/*
 * Hosts four tabs, each an activity started from an Intent, and switches between them with four
 * radio buttons mapped to tab tags. The back key is caught and asks for confirmation before the
 * activity finishes.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.briroro.waiqintong.setting.Settings;

public class MainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Built once in onCreate and shown on every back key event; OK finishes the activity, and
	 * Cancel only closes the dialog.
	 */
	AlertDialog alertDialog;
	private TabHost mHost;

	private Intent mSearchIntent;
	private Intent mMoreIntent;
	private Intent mInfoIntent;
	private Intent mUserInfoIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// The application context is bound to Settings so the tab activities can read it.
		Settings.setSettings(this.getApplicationContext());

		mSearchIntent = new Intent(this, ContactListActivity.class);
		mInfoIntent = new Intent(this, AppActivity.class);
		mUserInfoIntent = new Intent(this, MessageListActivity.class);
		mMoreIntent = new Intent(this, SettingActivity.class);

		alertDialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_help)
				.setTitle(getString(R.string.exit_confirm))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();

							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		// Radio listeners are attached before setupIntent assigns mHost, so a radio change that
		// happened in between would find mHost null.
		initRadios();
		setupIntent();
	}

	private void initRadios() {
		((RadioButton) findViewById(R.id.radio_meassage))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_selfinfo))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_square))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_more))
				.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the event for a button being unchecked is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_meassage:
				// Tag to content mapping: message_tab shows AppActivity, userinfo_tab shows
				// MessageListActivity, search_tab shows ContactListActivity, and more_tab shows
				// SettingActivity.
				mHost.setCurrentTabByTag("message_tab");
				break;
			case R.id.radio_selfinfo:
				mHost.setCurrentTabByTag("userinfo_tab");
				break;
			case R.id.radio_square:
				mHost.setCurrentTabByTag("search_tab");
				break;
			case R.id.radio_more:
				mHost.setCurrentTabByTag("more_tab");
				break;
			default:
				break;
			}
		}
	}

	private void setupIntent() {
		mHost = this.getTabHost();

		mHost.addTab(buildTabSpec("message_tab", R.string.main_news,
				mInfoIntent));
		mHost.addTab(buildTabSpec("userinfo_tab", R.string.main_my_info,
				mUserInfoIntent));
		mHost.addTab(buildTabSpec("search_tab", R.string.menu_search,
				mSearchIntent));
		mHost.addTab(buildTabSpec("more_tab", R.string.more, mMoreIntent));
	}

	/**
	 * Each tab gets a text-only indicator from the string resource and launches the given intent
	 * as its content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel))
				.setContent(content);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the back key are consumed here, so the default back
		// handling never closes the tabs without confirmation.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			alertDialog.show();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
