/*
 * Shows the registration agreement text from Global. The user can go on to the next registration
 * step only while the agreement checkbox is ticked; otherwise a toast is shown.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.Windows;

public class RegagreementActivity extends BaseActivity {

	private Button back;

	private ImageButton nextBtn;

	private TextView agreementView;

	private CheckBox saveCheckbox;

	/**
	 * Follows the checkbox. It starts true, so the next button proceeds unless the box has been
	 * unticked.
	 */
	private boolean flg = true;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.setView(R.layout.reg_agreement);
		initView();
		setListeners();
	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		nextBtn.setOnClickListener(clickListener);

		saveCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					flg = true;
				} else {
					flg = false;
				}
			}

		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			case R.id.next_img_btn:
				next();
				break;
			}

		}
	};

	/**
	 * On agreement, opens the next registration screen and finishes this one, so Back does not
	 * return here. Otherwise a toast asks the user to agree.
	 */
	private void next() {
		if (flg) {
			Windows.getInstance().goRegonesecondActivity(this);
			finish();
		} else {
			BriroroToast.show(this, getString(R.string.must_agree));
		}
	}

	private void initView() {
		this.setTitleBar(getString(R.string.title_back), getString(R.string.regist_title), "");
		back = baseLayout.leftButton;
		agreementView = (TextView) findViewById(R.id.agreementView);
		agreementView.setText(Global.agreementView);
		saveCheckbox = (CheckBox) findViewById(R.id.save_agreement_checkbox);
		nextBtn = (ImageButton) findViewById(R.id.next_img_btn);
	}

}
