/*
 * Shows the work tasks of one message group, read from the local database and split into two lists
 * by tab buttons. The launching intent must carry "messageGroupID" as a numeric string and may
 * carry the "notice_id" of a notification to cancel. onResume and each tab click set nWhichButton,
 * show a loading window and run asyncCallback. Its onStart picks the i_status filter from
 * nWhichButton, decodes the rows and writes 0 as the group's no-read value. Its onFinish builds a
 * WorkTaskAdapter.
 */
package com.briroro.waiqintong.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briroro.waiqintong.adapter.WorkTaskAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.vo.WorkTaskVO;

import java.util.ArrayList;
import java.util.List;

public class WorkTaskActivity extends BaseActivity {
	private Button back;
	private LinearLayout paramLinearLayout;
	private ListView workTaskList;
	private List<WorkTaskVO> data;
	private DBService db;
	private Long messageGroupID = 0L;

	private int noticeID = 0;
	

	/**
	 * Which tab is selected: 1 for aboutMeButton and 0 for letterButton; onStart compares it with
	 * G_ATME.
	 */
	private int nWhichButton = 0;

	private static final int				G_ATME	= 0;
	private static final int				G_LETTER	= 1;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when "notice_id" is absent, so no notification is cancelled then.
		noticeID = bundle.getInt("notice_id");


		if (noticeID > 0) {
			NotificationManager nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(noticeID);
		}
		// Long.valueOf throws if the extra is missing or not a number.
		messageGroupID = Long.valueOf(bundle.getString("messageGroupID"));
		
		initView();
		setListeners();
		
		db = new DBService(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Every resume returns to tab 1, so the aboutMe list is shown again.
		setButtonStatus(1);
		Briroro.getInstance().addLoadingWin(this,
				paramLinearLayout, workTaskList,
				getString(R.string.loading_weirenling_task));
		new AsyncDataLoader(this.asyncCallback).execute();
	}
	
	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		baseLayout.aboutMeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				WorkTaskActivity.this.setButtonStatus(1);
				Briroro.getInstance().addLoadingWin(
						WorkTaskActivity.this,
						WorkTaskActivity.this.paramLinearLayout,
						WorkTaskActivity.this.workTaskList,
						WorkTaskActivity.this.getString(R.string.loading_weirenling_task));
				new AsyncDataLoader(WorkTaskActivity.this.asyncCallback)
						.execute();
			}
		});
		baseLayout.letterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				WorkTaskActivity.this.setButtonStatus(0);
				Briroro.getInstance().addLoadingWin(
						WorkTaskActivity.this,
						WorkTaskActivity.this.paramLinearLayout,
						WorkTaskActivity.this.workTaskList,
						WorkTaskActivity.this.getString(R.string.loading_yirenling_task));
				new AsyncDataLoader(WorkTaskActivity.this.asyncCallback)
						.execute();
			}
		});
	}

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
		}
		
		// The loading window is shown by onResume and the tab listeners rather than by the empty
		// onPrepare, and it is removed here.
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLinearLayout, workTaskList);
			WorkTaskAdapter adapter = new WorkTaskAdapter(WorkTaskActivity.this, WorkTaskActivity.this, R.layout.work_task_list_view, data,paramLinearLayout,workTaskList);
			workTaskList.setAdapter(adapter);
		}
		
		@Override
		public void onStart() {
			data = new ArrayList<WorkTaskVO>();
			
			db.open();
			Cursor c = null;
			try {
				String i_status;
				// Tab 0 (letterButton) equals G_ATME and selects status "Y"; tab 1 (aboutMeButton)
				// selects "N".
				if(WorkTaskActivity.this.getButtonStatus()==G_ATME){
					i_status="Y";
				}else {
					i_status="N";
				}
				// Columns 0 to 12 are read by position. Title and content are stored as Base64 and
				// decoded into Strings with the platform default charset.
				c = db.findWorkTaskList(50, i_status);
				while(c.moveToNext()) {
					WorkTaskVO vo = new WorkTaskVO();
					vo.setId(c.getLong(0));
					vo.setTaskId(c.getLong(1));
					vo.setI_status(c.getString(2));
					vo.setO_status(c.getString(3));
					vo.setTitle(new String(Base64Util.decode(c.getString(4))));
					vo.setContent(new String(Base64Util.decode(c.getString(5))));
					vo.setCreatetime(c.getString(6));
					vo.setDleve(c.getString(7));
					vo.setOdate(c.getString(8));
					vo.setOplan(c.getInt(9));
					vo.setRemark(c.getString(10));
					
					vo.setCreateuser(c.getString(11));
					vo.setClaimtime(c.getString(12));
					
					data.add(vo);
					System.out.println("反馈信息 " + vo.getRemark());
				}
				
				// Runs only when every row was read without error; it writes 0 as the no-read
				// value of this group's WORKTASK entry.
				db.updateMessageGroupNoread(0, messageGroupID, "WORKTASK");
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(c != null) {
					c.close();
				}
				db.close();
			}
		}
	};

	private void initView() {
		// setView comes first in initView, before the baseLayout buttons and views are looked up.
		setView(R.layout.work_task_list_view);
		back = baseLayout.leftButton;

		baseLayout.lyButtonGroup.setVisibility(View.VISIBLE);
		// 设置标题
		setTitleBar(getString(R.string.title_back), "", "");
		paramLinearLayout = (LinearLayout) findViewById(R.id.paramLinearLayout);
		workTaskList = (ListView) findViewById(R.id.worktaskList);

		baseLayout.aboutMeButton.setText(getString(R.string.weirenling));
		baseLayout.letterButton.setText(getString(R.string.yirenling));
	}
	/**
	 * onStart reads this status later, so it must be set before the loader runs, as each caller
	 * does.
	 */
	private void setButtonStatus(int nIndex) {
		this.nWhichButton = nIndex;
	}

	private int getButtonStatus() {
		return this.nWhichButton;
	}
}
