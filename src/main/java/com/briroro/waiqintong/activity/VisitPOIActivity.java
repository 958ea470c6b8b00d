/*
 * Shows the marks recorded for one visit, whose id arrives as a string extra, and lets the user
 * copy a mark's content text. Each resume reruns a loader that reads the marks from the local
 * database into data, Base64-decoding the stored content. The loader then binds the rows to the
 * list and installs a one-item context menu. Choosing that item copies the content of the pressed
 * row to the clipboard, looking the row up in data by its list position.
 */
package com.briroro.waiqintong.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briroro.waiqintong.adapter.VisitMarkAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.vo.VisitMarkVO;

import java.util.ArrayList;
import java.util.List;

public class VisitPOIActivity extends BaseActivity {

	private DBService db;

	private Button back;

	private LinearLayout paramLayout;

	private ListView listView;

	private Long visitID;

	/**
	 * Rows bound to the list; the context menu handler indexes this list by list position, so it
	 * must stay in the adapter's order.
	 */
	private List<VisitMarkVO> data;

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(VisitPOIActivity.this,
					paramLayout, listView,
					getString(R.string.loading_baifangmingxi));
		}

		@Override
		public void onStart() {
			db.open();
			// Created before the query so onFinish always gets a list, which is empty if the query
			// fails.
			data = new ArrayList<VisitMarkVO>();
			Cursor c = null;
			try {
				c = db.findVisitMarkListByVisitID(visitID);
				while (c.moveToNext()) {
					VisitMarkVO vo = new VisitMarkVO();
					vo.setId(c.getLong(0));
					// Columns are read out of order: column 1 is the visit id, 2 the customer id,
					// 5 the customer name and 6 the Base64 content.
					vo.setCustomId(c.getLong(2));
					vo.setCustomName(c.getString(5));
					vo.setVisitID(c.getLong(1));
					vo.setSignInTime(c.getString(3));
					vo.setSignOutTime(c.getString(4));
					// new String(byte[]) decodes with the platform default charset; a decode
					// failure ends the loop, keeping only the rows read before it.
					vo.setVisitContent(new String(Base64Util.decode(c
							.getString(6))));
					data.add(vo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}

		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			VisitMarkAdapter adapter = new VisitMarkAdapter(VisitPOIActivity.this,
					R.layout.visit_poi_list_view, data);
			listView.setAdapter(adapter);
			// Set again on each load; the single item id 0 is the one onContextItemSelected
			// handles.
			listView
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						/* 创建MenuItem */
						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenu.ContextMenuInfo menuInfo) {
							menu.setHeaderTitle(getString(R.string.control_option));
							menu.add(0, 0, 0, getString(R.string.copy));
						}
					});
		}

	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		visitID = Long
				.valueOf(getIntent().getExtras().getString("visit_id"));
		setView(R.layout.visit_poi_list_view);
		setTitleBar(getString(R.string.title_back),
				getString(R.string.baifangmingxi), "");
		db = new DBService(this);
		initView();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new AsyncDataLoader(asyncCallback).execute(new Void[0]);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// Only list rows supply AdapterContextMenuInfo; its position selects the row in data.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			switch (item.getItemId()) {
			case 0: {
				// This clipboard API stores plain text only.
				ClipboardManager clip = (ClipboardManager) getBaseContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(data.get(info.position).getVisitContent());
				System.out.println("复制了什么:"+data.get(info.position).getVisitContent());
				BriroroToast.show(this, getString(R.string.copy_complete));
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the superclass result for every item, including after the copy is handled.
		return super.onContextItemSelected(item);
	}
	
	private void setListeners() {
		back.setOnClickListener(clickListener);
	}

	private void initView() {
		back = baseLayout.leftButton;
		listView = (ListView) findViewById(R.id.signin_list_view);
		paramLayout = (LinearLayout) findViewById(R.id.signin_list_view_param_layout);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				VisitPOIActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
