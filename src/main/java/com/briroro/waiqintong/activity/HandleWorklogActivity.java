package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The reviewer's screen for a colleague's work log: writes the review (up to 150 characters,
 * typed or spoken), posts it and stores it on the log's message row. Extra worklogID is the log's
 * server id as a String.
 */
public class HandleWorklogActivity extends BaseActivity {
	private Button back;
	private Button send;
	private EditText handlerContent;//批阅内容
	private Long serverID;//日志在服务器上的id
	private LinearLayout upateplayout;
	private LinearLayout upateslayout;
	private String submitResult;//提交结果
	private HttpPostService httpPostService = null;
	private TextView contentNum;//还可以输入的字数,点击清空
	private DBService dbService;
	private ImageButton spkeBtn;//语音输入按钮

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.spake_content_btn:
					speakContent();
					break;
				case R.id.content_del_num:
					clean();
					break;
				case R.id.titleBack:
					backActivity();
					break;
				case R.id.titleSave:
					sendContent();
					break;
			}
		}
	};

	//提交批阅的异步回调
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(HandleWorklogActivity.this, upateplayout, upateslayout, getString(R.string.saving_piyue));
		}

		@Override
		public void onStart() {
			try {
				// Base64 keeps quotes typed by the user out of the single-quoted param.
				String content = Base64Util.encode(handlerContent.getText().toString().getBytes());
				String param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "','server_id':'" + String.valueOf(serverID) + "','handle_content':'" + content + "'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post("service/worklog/worklogbasepass", parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(upateplayout, upateslayout);
			dbService.open();
			try {
				// On failure the screen stays open with its text, so the review can be sent again.
				if (Validate.getInstance().checkResult(submitResult, HandleWorklogActivity.this)) {
					// Stored Base64-encoded, as WorklogMessageAdapter decodes it.
					String content = Base64Util.encode(handlerContent.getText().toString().getBytes());
					JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
					String handletime = JsonUtils.getString("handletime", dataObj);
					String handlername = JsonUtils.getString("handlerName", dataObj);
					Long handlerid = JsonUtils.getLong("handlerId", dataObj);
					// A non-null handle content marks the log as reviewed in the message list.
					dbService.updateWorkLogMessageByID(serverID, handlername, String.valueOf(handlerid), content, handletime);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(HandleWorklogActivity.this, getString(R.string.saving_piyue_exception));
			} finally {
				dbService.close();
			}
		}
	};

	DialogInterface.OnClickListener cleanListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			handlerContent.setText("");
		}
	};
	DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			new AsyncDataLoader(asyncCallback).execute();
		}
	};
	DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Settings.setSettings(this);
		Bundle bundle = getIntent().getExtras();
		this.serverID = Long.valueOf(bundle.getString("worklogID"));
		setView(R.layout.worklog_handle_write_view);
		setTitleBar(getString(R.string.title_back), getString(R.string.piyuerizhi_title), getString(R.string.title_commit));

		initView();

		setListeners();

		dbService = new DBService(this);

		this.httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	}

	private void setListeners() {
		handlerContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {//最多150字
				int num = s.toString().length();
				if (num > 150) {
					s.delete(150, num);
				} else {
					contentNum.setText((150 - num) + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		contentNum.setOnClickListener(clickListener);
		spkeBtn.setOnClickListener(clickListener);
		back.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
	}

	private void backActivity() {
		// Only typed text asks before leaving.
		if (!handlerContent.getText().toString().equals("")) {
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.giveup_action))
				.setPositiveButton(R.string.ok, backListener)
				.setNegativeButton(R.string.cancel, null)
				.create().show();
		} else {
			finish();
		}
	}

	public void speakContent() {//语音输入
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			BriroroToast.show(this, getString(R.string.no_voice_device));
		} else {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.piyuerizhi_title));
			startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE);
		}
	}

	//语音识别结果,追加到已有内容后
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Global.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			String str = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
			if (!TextUtils.isEmpty(str)) {
				handlerContent.append(str);
			} else {
				BriroroToast.show(this, getString(R.string.recording_fail));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//提交
	public void sendContent() {
		if (!TextUtils.isEmpty(handlerContent.getText().toString())) {
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.attention))
			.setMessage(getString(R.string.sure_piyue))
			.setPositiveButton(R.string.ok, sendListener)
			.setNegativeButton(R.string.cancel, null).create().show();
		} else {
			BriroroToast.show(this, getString(R.string.must_piyue));
		}
	}

	//清空
	private void clean() {
		if (!TextUtils.isEmpty(handlerContent.getText().toString())) {
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.sure_cleartext))
				.setPositiveButton(R.string.ok, cleanListener)
				.setNegativeButton(R.string.cancel, null)
				.create().show();
		}
	}

	private void initView() {
		back = baseLayout.leftButton;
		send = baseLayout.rightButton;

		upateplayout = (LinearLayout) findViewById(R.id.worklog_write_view_playout);
		upateslayout = (LinearLayout) findViewById(R.id.worklog_write_view_slayout);

		handlerContent = (EditText) findViewById(R.id.worklog_handle_content_edit);
		contentNum = (TextView) findViewById(R.id.content_del_num);
		spkeBtn = (ImageButton) findViewById(R.id.spake_content_btn);
	}
}
