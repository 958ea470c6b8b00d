/*
 * Shows the draft categories as rows, revealing a row only when the local draft store holds drafts
 * of that kind and labelling it with the count. The counts are reread from DraftDBService on every
 * resume, so coming back from a detail screen refreshes the rows. Views and listeners are bound
 * once in onCreate, which runs before the first onResume reads them. Tapping a row opens the draft
 * detail screen with that row's category index, and the back button closes the page.
 */
package com.briroro.waiqintong.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.db.DraftDBService;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.Windows;

/** 草稿箱列表页 **/
public class DraftsListActivity extends BaseActivity {

	private Button titleBack;
	private LinearLayout paramLayout; // 显示的布局
	private LinearLayout mark_parent;
	private LinearLayout apply_parent;
	private LinearLayout log_parent;
	private LinearLayout visit_parent;
	private TextView mark_text;
	private TextView apply_text;
	private TextView log_text;
	private TextView visit_text;

	private ProgressDialog progressDialog;

	private DraftDBService db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.drafts_list_view);
		setTitleBar(getString(R.string.title_back),
				getString(R.string.draftlist_title), "");
		initView();
		setListeners();
	}

	/**
	 * Opens the database, reads all four counts and closes it again before touching any view. Each
	 * row is then shown with its title and the count in parentheses when the count is above zero,
	 * and set to GONE otherwise. For example, counts 3, 0, 0 and 1 show only the mark row with
	 * "(3)" and the visit row with "(1)". The progress dialog is shown and dismissed within this
	 * same call, around the reads.
	 */
	private void initData() {
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.please_wait), false, true);
		db = new DraftDBService(this);
		db.open();
		// Stays true only when none of the four counts is above zero; in that case every row is
		// hidden and the no-draft toast is shown.
		boolean flag = true; // 是否显示无草稿提示
		int mark_amount, apply_amount, log_amount, visit_amount;
		mark_amount = db.getMarkAmount();
		apply_amount = db.getApplyAmount();
		log_amount = db.getLogAmount();
		visit_amount = db.getVisitAmount();
		db.close();
		progressDialog.dismiss();
		if (mark_amount > 0) {
			flag = false;
			mark_parent.setVisibility(View.VISIBLE);
			mark_text
					.setText(getString(R.string.biaozhu_title) + "(" + mark_amount + ")");
		} else {
			mark_parent.setVisibility(View.GONE);
		}
		if (apply_amount > 0) {
			flag = false;
			apply_parent.setVisibility(View.VISIBLE);
			apply_text
					.setText(getString(R.string.shenqing_title) + "(" + apply_amount + ")");
		} else {
			apply_parent.setVisibility(View.GONE);
		}
		if (log_amount > 0) {
			flag = false;
			log_parent.setVisibility(View.VISIBLE);
			log_text
					.setText(getString(R.string.rizhi_title) + "(" + log_amount + ")");
		} else {
			log_parent.setVisibility(View.GONE);
		}
		if (visit_amount > 0) {
			flag = false;
			visit_parent.setVisibility(View.VISIBLE);
			visit_text
					.setText(getString(R.string.baifang_title) + "(" + visit_amount + ")");
		} else {
			visit_parent.setVisibility(View.GONE);
		}
		if (flag) {
			BriroroToast.show(this, getString(R.string.no_draft));
		}
	}

	private void initView() {
		titleBack = baseLayout.leftButton;
		paramLayout = (LinearLayout) findViewById(R.id.drafts_list_view_param_layout);
		mark_parent = (LinearLayout) findViewById(R.id.mark_parent);
		apply_parent = (LinearLayout) findViewById(R.id.apply_parent);
		log_parent = (LinearLayout) findViewById(R.id.log_parent);
		visit_parent = (LinearLayout) findViewById(R.id.visit_parent);
		mark_text = (TextView) findViewById(R.id.mark_text);
		apply_text = (TextView) findViewById(R.id.apply_text);
		log_text = (TextView) findViewById(R.id.log_text);
		visit_text = (TextView) findViewById(R.id.visit_text);
	}

	private void setListeners() {
		titleBack.setOnClickListener(clickListener);
		mark_parent.setOnClickListener(clickListener);
		apply_parent.setOnClickListener(clickListener);
		log_parent.setOnClickListener(clickListener);
		visit_parent.setOnClickListener(clickListener);
	}

	/**
	 * Each row id maps to a fixed category index: 0 for mark, 1 for apply, 2 for log and 3 for
	 * visit. This is the same order in which initData reads the counts.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mark_parent:
				Windows.getInstance().goDraftDetailActivity(
						DraftsListActivity.this, 0);
				break;
			case R.id.apply_parent:
				Windows.getInstance().goDraftDetailActivity(
						DraftsListActivity.this, 1);
				break;
			case R.id.log_parent:
				Windows.getInstance().goDraftDetailActivity(
						DraftsListActivity.this, 2);
				break;
			case R.id.visit_parent:
				Windows.getInstance().goDraftDetailActivity(
						DraftsListActivity.this, 3);
				break;
			case R.id.titleBack:
				finish();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * initData runs here rather than in onCreate, so the counts also reflect drafts that changed
	 * while another screen was on top.
	 */
	@Override
	protected void onResume() {
		initData();
		super.onResume();
	}

}
