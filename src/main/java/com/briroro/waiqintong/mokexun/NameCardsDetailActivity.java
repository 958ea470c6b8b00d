package com.briroro.waiqintong.mokexun;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.vo.NamecardVO;

/**
 * 名片详情: shows one stored business card, chosen by the int extra ncId (its t_namecard id).
 * Fields the card does not have are hidden.
 */
public class NameCardsDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.name_card_detail);
		setTitleBar(getString(R.string.title_back), getString(R.string.namecard_detail), "");
		baseLayout.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		int ncId = getIntent().getIntExtra("ncId", 0);
		NamecardVO vo = new NameCardsData(this).getCardById(ncId);
		// getCardById gives null for an id it cannot find.
		if (vo == null) {
			finish();
			return;
		}
		showField(R.id.namecard_name_layout, R.id.namecard_name, vo.getName());
		showField(R.id.namecard_title_layout, R.id.namecard_title, vo.getTitle());
		showField(R.id.namecard_mail_layout, R.id.namecard_mail, vo.getEmail());
		showField(R.id.namecard_tel1_layout, R.id.namecard_tel1, vo.getTel1());
		showField(R.id.namecard_tel2_layout, R.id.namecard_tel2, vo.getTel2());
		showField(R.id.namecard_mobile1_layout, R.id.namecard_mobile1, vo.getMobile1());
		showField(R.id.namecard_mobile2_layout, R.id.namecard_mobile2, vo.getMobile2());
		showField(R.id.namecard_fax_layout, R.id.namecard_fax, vo.getFax());
		showField(R.id.namecard_companyname_layout, R.id.namecard_companyname, vo.getCompanyName());
		showField(R.id.namecard_companyaddress_layout, R.id.namecard_companyaddress, vo.getCompanyAddress());
		showField(R.id.namecard_website_layout, R.id.namecard_website, vo.getWebsite());
	}

	/**
	 * Puts the value in its text view, or hides the whole labelled row when the value is empty.
	 */
	private void showField(int rowId, int textId, String value) {
		if (TextUtils.isEmpty(value)) {
			findViewById(rowId).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(textId)).setText(value);
		}
	}
}
