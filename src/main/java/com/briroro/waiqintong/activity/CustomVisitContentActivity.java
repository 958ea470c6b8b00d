/*
 * Lets the user write the visit content for one customer and submit it to the server, then keep
 * the server's copy in the local database. The text can be typed or appended from a speech
 * recognition result. A text watcher caps it at 1500 characters and shows how many are left. Back,
 * send and clear each ask for confirmation in a dialog. On confirm, sending runs an
 * AsyncDataLoader callback: onStart posts the text and keeps the reply in submitResult, and
 * onFinish reads that reply, saves a CustomVisitVO and closes the screen.
 */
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
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.CustomVisitVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CustomVisitContentActivity extends BaseActivity {
	private ImageButton spkeBtn;
	private LinearLayout upateplayout, upateslayout;

	private EditText handlerContent;
	private TextView contentNum;
	private Button back,send;
	private Long custom_id;		// 保存的拜访的客户的id

	private DBService dbService;

	private String submitResult;

	private HttpPostService httpPostService = null;

	/**
	 * One listener serves all four clickable views and dispatches on the view id, so a new button
	 * must also get a case here.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.titleBack:
				backActivity();
				break;

			case R.id.custom_visit_spake_content_btn:
				speakContent();
				break;

			case R.id.titleSave:
				sendContent();
				break;
			case R.id.custom_visit_content_del_num:
				clean();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		// getExtras() must not be null here; if the "custom_id" key is absent, getLong returns 0
		// and that id is sent and saved.
		custom_id = this.getIntent().getExtras().getLong("custom_id");
		setView(R.layout.custom_visit_write_view);
		
		setTitleBar(getString(R.string.title_back),
				getString(R.string.customvisit_title),
				getString(R.string.title_commit));

		initView();
		setListeners();

		dbService = new DBService(this);

		// Created here so the later submit in asyncCallback.onStart can post through it.
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	}

	private void setListeners() {
		handlerContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				int num = s.toString().length();
				// Example: pasting text that brings the length to 1520 deletes from index 1490 to
				// the end, leaving 1490 characters. Both the delete and setText fire this watcher
				// again; that pass takes the else branch and shows 10. Inside the limit, 1200
				// characters show 300.
				if (num > 1500) {
					s.delete(1490, s.toString().length());
					handlerContent.setText(s);
					// Moves the cursor to the end, because setText would otherwise leave it at the
					// start.
					handlerContent.setSelection(handlerContent.getText()
							.length());
				} else {
					contentNum.setText("" + (1500 - num));
				}
			}
		});

		// The remaining-count label doubles as the clear button (custom_visit_content_del_num in
		// the listener).
		contentNum.setOnClickListener(clickListener);
		spkeBtn.setOnClickListener(clickListener);

		back.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
	}

	private void backActivity() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.attention))
				.setMessage(getString(R.string.giveup_action))
				.setPositiveButton(R.string.ok, backListener)
				.setNegativeButton(R.string.cancel, null).create().show();
	}
	
	public void speakContent() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// Only launches recognition when some installed activity handles ACTION_RECOGNIZE_SPEECH;
		// otherwise it shows a toast instead of starting an intent nothing can answer.
		if (activities.size() != 0) {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speech recognition demo");
			startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			BriroroToast.show(this, getString(R.string.no_voice_device));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Global.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// Takes only the first recognition candidate. It is appended with no separator, and a
			// result that pushes past 1500 characters is trimmed by the text watcher.
			String content = data.getStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS).get(0).toString();
			if (!TextUtils.isEmpty(content)) {
				String oldContent = handlerContent.getText().toString();
				handlerContent.setText(oldContent + content);
			} else {
				BriroroToast.show(this, getString(R.string.recording_fail));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void sendContent() {
		String content = handlerContent.getText().toString();

		// Empty text gets a toast instead of the confirm dialog; text of only spaces still counts
		// as content and is sent.
		if (!TextUtils.isEmpty(content))
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.attention))
					.setMessage(getString(R.string.sure_commitvisit))
					.setPositiveButton(R.string.ok, sendListener)
					.setNegativeButton(R.string.cancel, null).create().show();
		else
			BriroroToast.show(this, getString(R.string.visit_notnull));
	}

	private void clean() {
		String content = handlerContent.getText().toString();
		System.out.println("-------内容是:" + content);
		// Nothing happens when the field is already empty, so no pointless confirm dialog appears.
		if (!TextUtils.isEmpty(content)) {
			System.out.println("------------进入条件了----------");
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.attention))
					.setMessage(getString(R.string.sure_cleartext))
					.setPositiveButton(R.string.ok, cleanListener)
					.setNegativeButton(R.string.cancel, null).create().show();
		}
	}

	DialogInterface.OnClickListener cleanListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			handlerContent.setText("");
		}
	};

	DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The submit runs only after the user confirms the dialog opened in sendContent.
			new AsyncDataLoader(asyncCallback).execute();
		}
	};

	DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(CustomVisitContentActivity.this, upateplayout, upateslayout,
					getString(R.string.commiting_data));
		}

		@Override
		public void onStart() {
			// Builds a JSON object of key, imei, custom_id and the current text, and sends its
			// string form as the single form field "param".
			try {
				String content = handlerContent.getText().toString();
				JSONObject paramObj = new JSONObject();
				paramObj.put("key", String.valueOf(Global.KEY));
				paramObj.put("imei", String.valueOf(Global.getImei()));
				paramObj.put("custom_id", String.valueOf(custom_id));
				paramObj.put("visit_content", content);
				String param = paramObj.toString();
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);

				// The reply is stored in the field because onFinish reads it. If building or
				// posting throws, the exception is only printed, and submitResult keeps its
				// earlier value, which is null on the first attempt.
				submitResult = httpPostService.Post(
						"service/custom/saveVisitContent", parameter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			Briroro
			.getInstance()
			.removeLoadingWin(upateplayout,
					upateslayout);
			
			System.out.println("---------------服务器返回的内容是:"+submitResult);
			// Opened before the try so that the finally block can close it on every path,
			// including a failed parse or save.
			dbService.open();
			
			try {
				
				// When checkResult returns false, nothing is saved and the activity stays open, so
				// the user can retry.
				boolean submitFlg = Validate.getInstance().checkResult(submitResult,
						CustomVisitContentActivity.this);
				
				if (submitFlg) {
					JSONObject obj = JsonUtils.getJSONObject("data", submitResult);
					String terminalName = JsonUtils.getString("terminalName", obj);
					String terminalId = JsonUtils.getString("terminalId", obj);
					String id = JsonUtils.getString("id", obj);
					String content = JsonUtils.getString("content", obj);
					String time = JsonUtils.getString("time", obj);
					String topImg = JsonUtils.getString("topImg", obj);

					CustomVisitVO customVisitVO = new CustomVisitVO();
					customVisitVO.setContent(content);
					customVisitVO.setCreatetime(time);
					customVisitVO.setCreateuser(terminalName);
					customVisitVO.setCustomID(custom_id);
					// A non-numeric "id" or "terminalId" makes Long.valueOf throw, which lands in
					// the catch and shows the save_visit_exception toast.
					customVisitVO.setServerID(Long.valueOf(id));
					customVisitVO.setTerminalID(Long.valueOf(terminalId));
					customVisitVO.setTopImg(topImg);

					dbService.saveCustomVisit(customVisitVO);
					
					// The screen closes only after both the server accepted the visit and the
					// local row was written.
					finish();

				}

			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(CustomVisitContentActivity.this,
						getString(R.string.save_visit_exception));
			}finally {
				dbService.close();
			}
		}
	};

	private void initView() {
		// The title bar buttons come from the base layout; clickListener recognises them by the
		// ids titleBack and titleSave.
		back=baseLayout.leftButton;
		send=baseLayout.rightButton;
		upateplayout = (LinearLayout) findViewById(R.id.custom_visit_write_view_playout);
		upateslayout = (LinearLayout) findViewById(R.id.custom_visit_write_view_slayout);
		handlerContent = (EditText) findViewById(R.id.custom_visit_content_edit);
		contentNum = (TextView) findViewById(R.id.custom_visit_content_del_num);
		spkeBtn = (ImageButton) findViewById(R.id.custom_visit_spake_content_btn);
	}
}
