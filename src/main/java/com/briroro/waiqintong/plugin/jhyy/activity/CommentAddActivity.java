/*
 * Lets the user write a comment of up to 150 characters on the work log entry whose id comes in
 * the launching intent's "workid" extra, by typing or by speech recognition. Tapping the title
 * bar's submit button checks the text and then runs an AsyncDataLoader. Its callback posts the
 * comment and the device ID to the server. When the server's reply passes its check, the callback
 * also stores a copy in the local database. The counter view shows how many characters are left
 * and, when tapped, offers to clear the text.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.db.DBService;
import com.briroro.waiqintong.plugin.jhyy.vo.CommentsVO;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 跟踪日志---评论
 */
public class CommentAddActivity extends BaseActivity {
	private Button back;
	private Button send;

	/**
	 * Read once in onCreate, then sent to the server and stored as the comment's work log id.
	 */
	private Long workId;
	
	private EditText comment_edit;//评论内容
	private TextView contentNum;
	private ImageButton speakBtn;//语音
	private DBService db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getLong yields 0 when the "workid" key is absent, so a missing extra reaches the
		// server as workId 0.
		workId = getIntent().getExtras().getLong("workid");
		setView(R.layout.biz_jh_add_work_comment);
		setTitleBar(getString(R.string.title_back), "日志评论", "提交");

		initView();
		setListeners();
		db = new DBService(this);
		Settings.setSettings(this);

		// Must be built before any submit, because the loader's onStart posts through this
		// service.
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	}

	private void initView() {
		back = baseLayout.leftButton;
		send = baseLayout.rightButton;
		speakBtn = (ImageButton)findViewById(R.id.spake_content_btn); // 语音输入
		comment_edit = (EditText)findViewById(R.id.comment_content_edit); // 评论内容
		contentNum = (TextView)findViewById(R.id.content_del_num);

	}

	private void setListeners() {
		back.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
		speakBtn.setOnClickListener(clickListener);
		contentNum.setOnClickListener(clickListener);
		comment_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int num = s.toString().length();
				// Over 150 characters, the text is cut back to 140 rather than 150. For example, a
				// 160-character paste keeps 140 characters, and the re-entrant watcher call then
				// takes the else branch and shows 10.
				if (num > 150) {
					int selectEd = 140;
					s.delete(selectEd, s.toString().length());
					comment_edit.setText(s);
					comment_edit.setSelection(comment_edit.getText().length());
				} else {
					contentNum.setText((150 - num) + "");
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
			case R.id.titleSave: // 提交
				// The loader only starts when the validator's check on the text passes; otherwise
				// nothing is sent.
				String comments = comment_edit.getText().toString();
				if (Validate.getInstance().checkIsNull(comments,
						CommentAddActivity.this)) {
					AsyncDataLoader dataLoader1 = new AsyncDataLoader(
							asyncRefresh);
					dataLoader1.execute();
				}
				break;
			case R.id.spake_content_btn: // 语音
				speakContent();
				break;
			case R.id.content_del_num: //清除已输入文字
				clean();
				break;
			}

		}
	};

	private HttpPostService httpPostService = null;
	/**
	 * Written by onStart and read by onFinish. It stays empty if the post throws.
	 */
	private String submitResult = "";// 返回结果

	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {

		}

		@Override
		public void onStart() {
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// The param is a single-quoted JSON-like string. Only the comment text goes
				// through JsonUtils.escape; the device ID and workId are inserted as they are.
				String param = "{'imei':'" + tm.getDeviceId() + "',"
						+ "'workId':'" + String.valueOf(workId)
						+ "','content':'" + JsonUtils.escape(comment_edit.getText().toString())
						+ "'}";
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				submitResult = httpPostService.Post(
						"bizjh/bizjhlogcomments/save", parameter);

			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(CommentAddActivity.this, "提交评论时发生异常！");
			}
		}

		@Override
		public void onFinish() {
			// The local copy is saved only when the server reply passes checkResult, but the
			// activity finishes in either case.
			if (Validate.getInstance().checkResult(submitResult,
					CommentAddActivity.this)) {
				try {
					db.open();
					SimpleDateFormat sf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					CommentsVO commentsvo = new CommentsVO();
					commentsvo.setWorkLogID(workId);
					commentsvo.setContent(comment_edit.getText().toString());
					commentsvo.setCreatetime(sf.format(new Date()));
					// The creator name is set only when the profile has a non-empty name;
					// otherwise the stored comment has no creator.
					if (!TextUtils.isEmpty(Settings.getMyProfileVO().getName()))
						commentsvo.setCreateuser(Settings.getMyProfileVO()
								.getName());
					db.saveLogComment(commentsvo);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
			// Closed once the comment is sent and kept, so the list reloads with it.
			finish();
		}

	};

	 /**
	 * 清除评论内容
	 */
	private void clean() {
		String content = comment_edit.getText().toString();
		System.out.println("-------内容是:"+content);
		// The confirmation dialog appears only when there is text, so tapping the counter on an
		// empty field does nothing.
		if(!TextUtils.isEmpty(content)){
			System.out.println("------------进入条件了----------");
			new AlertDialog.Builder(this)
			.setTitle("注意")
			.setMessage("确定要清除当前输入的文字吗?")
			.setPositiveButton("确定", cleanListener)
			.setNegativeButton("取消", null)
			.create()
			.show();
		}
	}
	
	 /**
	 *   清空输入内容
	 */
	DialogInterface.OnClickListener cleanListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Clearing the text fires the watcher, which resets the counter to 150.
			comment_edit.setText("");
		}
	};
	
	/**
	 * 语音
	 */
	public void speakContent(){
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
				0);
		// Speech input is offered only if some installed activity handles ACTION_RECOGNIZE_SPEECH;
		// otherwise a toast reports that no voice device is present.
		if (activities.size() != 0) {
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(
					RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"Speech recognition demo");
			startActivityForResult(intent,
					Global.VOICE_RECOGNITION_REQUEST_CODE);
		} else {
			BriroroToast.show(CommentAddActivity.this,
					getString(R.string.no_voice_device));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are cancelled or come from other requests are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Global.VOICE_RECOGNITION_REQUEST_CODE:
				ArrayList<String> thingsYouSaid = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first, best-ranked recognition match is used.
				String content = thingsYouSaid.get(0).toString();
				if (!TextUtils.isEmpty(content)) {
					String oldContent = comment_edit.getText()
							.toString();
					// The recognised text is appended after the existing text, so the watcher may
					// trim the combined result back to 140 characters.
					comment_edit.setText(oldContent + content);
				} else {
					BriroroToast.show(CommentAddActivity.this,
							"识别不成功,请确保无其他杂音及标准普通话后重新尝试 !");
				}
				break;
			}
		}
	}

}
