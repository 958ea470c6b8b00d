/*
 * Shows one category of saved drafts, chosen by the intent's "type" extra: 0 marks, 1
 * applications, 2 work logs, 3 visits. initList runs on every onResume, so it reloads the list and
 * title each time. A tap reopens the draft in its editor. A long press stores the draft's id in
 * deleteItem and shows a popup. That popup's listener then uses flag and deleteItem to delete that
 * one draft or the whole category, and reloads. A broadcast with action "action_close_draft_page"
 * finishes the activity; the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.briroro.waiqintong.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.briroro.waiqintong.adapter.DraftAdapter;
import com.briroro.waiqintong.db.DraftDBService;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.DraftApplyVO;
import com.briroro.waiqintong.vo.DraftMarkVO;
import com.briroro.waiqintong.vo.DraftVisitVO;

import java.util.List;

public class DraftDetailActivity extends BaseActivity {
	private ListView list;
	private LinearLayout parent_layout;
	private View deleteView;
	private PopupWindow deletePop;
	private LinearLayout deleteOne, deleteAll;

	/**
	 * Replaced with a new instance on each initList call and opened and closed around each query
	 * or delete.
	 */
	private DraftDBService db;
	private ProgressDialog progressDialog;

	/**
	 * The draft category from the "type" extra, refreshed in initList; both delete branches switch
	 * on it.
	 */
	private int flag;
	/**
	 * Id of the draft most recently long-pressed, read when "delete one" is tapped.
	 */
	private int deleteItem;

	private Button titleBack;
	
	private DraftAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.draft_detail);
		init();
		
		IntentFilter filter = new IntentFilter();
        filter.addAction("action_close_draft_page");

        // Must stay paired with unregisterReceiver in onDestroy, or the registration outlives the
        // activity.
        registerReceiver(closeReceiver, filter);
	}
	
	public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
    	public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("action_close_draft_page")) {
				System.out.println("=========成功=========");
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);

		super.onDestroy();
	}
	
	private void init() {
		list = (ListView) findViewById(R.id.draft_lsit);
		parent_layout = (LinearLayout) findViewById(R.id.parent_layout);

		// Inflated once and reused for every long press; only deleteItem changes between uses.
		deleteView = getLayoutInflater().inflate(R.layout.pop_delete_draft,
				null, false);
		deletePop = new PopupWindow(deleteView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		deletePop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		// Focusable and outside-touchable together with the background drawable let a touch
		// outside the popup dismiss it.
		deletePop.setFocusable(true);
		deletePop.setOutsideTouchable(true);
		deleteOne = (LinearLayout) deleteView.findViewById(R.id.one_layout);
		deleteAll = (LinearLayout) deleteView.findViewById(R.id.all_layout);
		deleteOne.setOnClickListener(clickListener);
		deleteAll.setOnClickListener(clickListener);
		
		titleBack=baseLayout.leftButton;
		titleBack.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.titleBack:
				finish();
				break;

			case R.id.one_layout:
				// Relies on db having been created by initList, which onResume runs before any
				// popup can be shown.
				db.open();
				switch (flag) {
				case 0:
					db.deleteMark(deleteItem);
					break;
				// Types 1 and 2 both delete through deleteApply, while delete-all uses separate
				// calls for each type.
				case 1:
				case 2:
					db.deleteApply(deleteItem);
					break;
				case 3:
					db.deleteVisit(deleteItem);
					break;
				default:
					return;
				}
				db.close();
				// Reloads so the list no longer shows the removed rows before the popup closes.
				initList();
				deletePop.dismiss();
				break;

			case R.id.all_layout:
				db.open();
				switch (flag) {
				case 0:
					db.deleteAllMark();
					break;
				case 1:
					db.deleteAllApply();
					break;
				case 2:
					db.deleteAllLog();
					break;
				case 3:
					db.deleteAllVisit();
					break;
				default:
					return;
				}
				db.close();
				initList();
				deletePop.dismiss();
				break;
			}
		}
	};

	private void initList() {
		// The last argument makes the wait dialog cancelable; it is dismissed once the adapter is
		// set.
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.please_wait), false, true);

		flag = getIntent().getIntExtra("type", 0);
		db = new DraftDBService(this);

		db.open();

		String title;

		switch (flag) {

		case 0:
			title = getString(R.string.biaozhu_title);

			// Declared final so the click listeners index the same list the adapter shows; a
			// position maps straight to its VO.
			final List<DraftMarkVO> markVOs = db.getAllMark();

			adapter = new DraftAdapter<DraftMarkVO>(
					DraftDetailActivity.this,
					markVOs);

			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Briroro.getInstance().addMark(DraftDetailActivity.this,
							null, null, null, markVOs.get(position));
				}
			});

			list.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Stores the id of the pressed item for the popup's delete-one action.
					deleteItem = markVOs.get(position).getId();

					deletePop.showAtLocation(parent_layout, Gravity.CENTER, 0,
							0);
					deletePop.update();

					// Returning true consumes the long press so the normal click does not fire.
					return true;
				}
			});

			break;

		case 1:
			title = getString(R.string.shenqing_title);

			final List<DraftApplyVO> applyVOs = db.getAllApply();

			adapter = new DraftAdapter<DraftApplyVO>(
					DraftDetailActivity.this, applyVOs);

			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Windows.getInstance().goWriteApplyActivity(
							DraftDetailActivity.this, applyVOs.get(position));
				}
			});

			list.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Stores the id of the pressed application draft for the popup's delete-one
					// action.
					deleteItem = applyVOs.get(position).getId();

					deletePop.showAtLocation(parent_layout, Gravity.CENTER, 0,
							0);
					deletePop.update();

					return true;
				}
			});

			break;

		case 2:
			title = getString(R.string.rizhi_title);

			final List<DraftApplyVO> logVOs = db.getAllLog();

			adapter = new DraftAdapter<DraftApplyVO>(
					DraftDetailActivity.this, logVOs);

			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Windows.getInstance().goWriteWorklogActivity(
							DraftDetailActivity.this, logVOs.get(position));
				}
			});

			list.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Stores the id of the pressed work log draft for the popup's delete-one
					// action.
					deleteItem = logVOs.get(position).getId();

					deletePop.showAtLocation(parent_layout, Gravity.CENTER, 0,
							0);
					deletePop.update();

					return true;
				}
			});

			break;

		case 3:
			title = getString(R.string.baifang_title);

			final List<DraftVisitVO> visitVOs = db.getAllVisit();

			adapter = new DraftAdapter<DraftVisitVO>(
					DraftDetailActivity.this, visitVOs);

			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Windows.getInstance().goSelectClientsListActivity(
							DraftDetailActivity.this, null, null, null,
							visitVOs.get(position));
				}
			});

			list.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Stores the id of the pressed visit draft for the popup's delete-one action.
					deleteItem = visitVOs.get(position).getId();

					deletePop.showAtLocation(parent_layout, Gravity.CENTER, 0,
							0);
					deletePop.update();

					return true;
				}
			});

			break;

		// An unknown type shows a toast and returns before the title and adapter are set.
		default:
			BriroroToast.show(this, getString(R.string.load_draft_fail));
			return;
		}

		db.close();

		// Empty right-button text, because this screen has no save action.
		setTitleBar(getString(R.string.title_back), title, "");
		
		list.setAdapter(adapter);
		progressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		// Reloading on resume shows edits or deletions made in an editor opened from this list.
		initList();
		super.onResume();
	}
}
