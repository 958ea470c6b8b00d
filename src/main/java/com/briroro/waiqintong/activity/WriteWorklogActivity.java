/*
 * An Android screen for writing a plan or summary work log, typed or dictated through speech
 * recognition. The save button checks the text length, then posts the Base64-encoded text to the
 * server on a background loader. On success it stores the log and a matching message row locally,
 * removes the draft it was opened from if any, closes, and broadcasts a close signal. On a
 * rejected result or any exception it queues the same request in a local cache and closes. Back,
 * from the title bar or the hardware key, offers to keep non-empty text as a draft.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.db.DraftDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.CacheVO;
import com.briroro.waiqintong.vo.DraftApplyVO;
import com.briroro.waiqintong.vo.WorkLogVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WriteWorklogActivity extends BaseActivity{

	private Button back;
	
	private Button create;

	private DBService dbService;
	
	private RadioGroup typeRadio;
	private LinearLayout playout;
	private LinearLayout slayout;
	
	private EditText contentEditView;
	/**
	 * Read in onCreate before initView runs, because initView sizes the edit box to half of it; a
	 * 720 px wide screen gives a 360 px box.
	 */
	private int screenWidth = 0;
	private ImageView contentSpeakBtn;
	
	// 服务器返回结果
	private String submitResult;	
	// http请求服务
	private HttpPostService httpPostService = null;
	
	// 从草稿箱传过来的VO
	private DraftApplyVO draftVO;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载配置文件
		Settings.setSettings(this);
		
		// The width is measured before setView and initView so that initView can use it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕的宽度
		screenWidth = dm.widthPixels;
		
		setView(R.layout.work_log_write_view);
		
		//初始化TitleBar
		setTitleBar(getString(R.string.title_back), getString(R.string.tianxierizhi), getString(R.string.title_save));
		//初始化View
		initView();
		//设置监听事件
		setListeners();
		// 初始化dbservice
		dbService = new DBService(this);
		// Requests go to this base path; onStart supplies the relative service path.
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
		
		// 从草稿箱传过来的值
		Bundle bundle = this.getIntent().getExtras();		
		// When opened from the draft box, the draft's text and its saved radio button id restore
		// the form; that id is the one saveDraft stored with setTypeId.
		if(bundle.containsKey("data")){			
			draftVO = (DraftApplyVO)bundle.getSerializable("data");
			contentEditView.setText(draftVO.getContent());
			System.out.println(draftVO.getType());
			typeRadio.check(draftVO.getTypeId());
		}
	}
	
	/**
	 * 设置监听
	 */
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		contentSpeakBtn.setOnClickListener(clickListener);
	}

	
	/**
	 * 保存工作日志到服务器
	 */
	private void saveWorklog(){
		// 验证内容输入长度是否超过规定值
		String content = contentEditView.getText().toString();
		// The upload starts only when the length check with the values 2000 and 5 passes;
		// otherwise nothing is sent.
		boolean lengFlg = Validate.getInstance().checkLength(content, 2000, 5, this);
		if(lengFlg){
			new AsyncDataLoader(asyncCallback).execute();
		}
	}
	
	/**
	 * 异步提交工作日志处理
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		
		// These fields are shared between onStart and onFinish, so the failure path can cache
		// exactly the request that was posted.
		String param;
		String url;
		String content1;
		
		@Override
		public void onPrepare() {
			// A loading overlay is placed over playout and slayout; onFinish removes it before
			// doing anything else.
			Briroro.getInstance().addLoadingWin(WriteWorklogActivity.this, playout, slayout, getString(R.string.saving_worklog));
		}
		
		@Override
		public void onStart() {
			String type = "";
			// The jihua button sends code P; any other checked id, including none (-1), sends Z.
			if(typeRadio.getCheckedRadioButtonId() == R.id.worklog_type_radio_jihua){
				type = "P";
			}else{
				type = "Z";
			}
			String content = contentEditView.getText().toString();
			// The text is encoded with the default charset and then Base64. Base64 output has no
			// single quotes, so it can sit inside the single-quoted param string.
			String base64str = Base64Util.encode(content.getBytes());
			// 参数
			param = "{'key':'"+Global.KEY+"','imei':'"+Global.getImei()+"','type':'"+type+"','content':'"+base64str+"'}";
			// The whole JSON-like string travels as one form field named param.
			HashMap<String, String> parameter = new HashMap<String,String>();
			parameter.put("param", param);
			// 提交工作日志接口
			url = "service/worklog/submitbaseworklog";
			// The post runs in the loader's background step, and its reply is kept in submitResult
			// for onFinish to read.
			submitResult = httpPostService.Post(url, parameter);
		}
		
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(playout, slayout);
			System.out.println("------------------服务器提交的数据是:"+submitResult);
			// The database is opened before the try and closed in finally, so each branch,
			// including the exception path, writes while it is open.
			dbService.open();
			// 验证有效性
			try {
				// A false result or any exception thrown while parsing the reply leads to the
				// cache path instead of a local save.
				boolean submitFlg = Validate.getInstance().checkResult(submitResult, WriteWorklogActivity.this);
				System.out.println("-------------------------返回的结果是:"+submitFlg);
				if(submitFlg){
					String content = contentEditView.getText().toString();
					int checkID = typeRadio.getCheckedRadioButtonId();
					String type = "";
					if(checkID == R.id.worklog_type_radio_jihua){
						type = "P";
					}else{
						type = "Z";
					}
					// The server reply supplies the creation time, the terminal id and name, and
					// the server-side id for the local records.
					JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
					String createtime = JsonUtils.getString("createtime", dataObj);
					Long terminalId = JsonUtils.getLong("terminal_id", dataObj);
					String terminalName = JsonUtils.getString("terminal_name", dataObj);
					Long id = JsonUtils.getLong("id", dataObj);
					// 保存到数据库
					WorkLogVO worklog = new WorkLogVO();
					// The local copy is stored Base64-encoded, just like the text that was sent.
					worklog.setContent(Base64Util.encode(content.getBytes()));
					worklog.setType(type);
					worklog.setCreatetime(createtime);
					worklog.setServerId(id);
					dbService.saveWorklog(worklog);
					// 消息
					worklog.setMsgType("WORKLOG_REQ");
					worklog.setUserId(terminalId);
					worklog.setUserName(terminalName);
					worklog.setViewStatus("G");
					dbService.saveWorklogMessage(worklog);
					// 如果草稿箱有删除
					if(draftVO != null){
						DraftDBService  db = new DraftDBService(WriteWorklogActivity.this);
						db.open();
						db.deleteApply(draftVO.getId());
						db.close();
					}
					
					finish();
					
					// 发送本地通知过去
					Intent intent = new Intent();
					// Any receiver registered for this action, such as the draft list, can close
					// itself too.
					intent.setAction("action_close_draft_page");
					sendBroadcast(intent);
				}else{
					Toast.makeText(WriteWorklogActivity.this, getString(R.string.date_savetocache), Toast.LENGTH_LONG).show();
					String content = contentEditView.getText().toString();
					int checkID = typeRadio.getCheckedRadioButtonId();
					String type = "";
					if(checkID == R.id.worklog_type_radio_jihua){
						type = "P";
					}else{
						type = "Z";
					}
					// A full timestamp to the second, because the cached entry needs its own
					// creation time.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// 把数据存到缓存中去
					content1 = "{'setContent':'"+Base64Util.encode(content.getBytes())+"','setType':'"+type+"','setCreatetime':'"+format.format(new Date())+"'}";
					// Single quotes in the param and the content are swapped for {||} before
					// caching; for example {'type':'P'} becomes {{||}type{||}:{||}P{||}}.
					CacheVO vo = new CacheVO(param.replace("'", "{||}"), url, content1.replace("'", "{||}"));
					dbService.saveCache(vo);	
					finish();
					return;
				}
			} catch (Exception e) {
				// Handled the same way as a rejected reply: a toast, a cached request, then the
				// screen closes.
				e.printStackTrace();
				Toast.makeText(WriteWorklogActivity.this, getString(R.string.date_savetocache), Toast.LENGTH_LONG).show();
				String content = contentEditView.getText().toString();
				int checkID = typeRadio.getCheckedRadioButtonId();
				String type = "";
				if(checkID == R.id.worklog_type_radio_jihua){
					type = "P";
				}else{
					type = "Z";
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// 把数据存到缓存中去
				content1 = "{'setContent':'"+Base64Util.encode(content.getBytes())+"','setType':'"+type+"','setCreatetime':'"+format.format(new Date())+"'}";
				CacheVO vo = new CacheVO(param.replace("'", "{||}"), url, content1.replace("'", "{||}"));
				dbService.saveCache(vo);	
				finish();
			}finally{
				// Runs after every branch, including the early return in the rejected case.
				dbService.close();
			}
		}
	};
	
	/**
	 * 物理返回键时提示保存草稿
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen closes only through saveDraft's
		// choices.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			saveDraft();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * 保存到草稿箱提示信息
	 */
	private void saveDraft(){
		// Empty text closes the screen straight away, with no prompt.
		if(contentEditView.getText().toString().length() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				    .setTitle(getString(R.string.tips))
				    .setMessage(getString(R.string.is_savetodraft))
				    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								int checkID = typeRadio.getCheckedRadioButtonId();
								String type = "";
								if(checkID == R.id.worklog_type_radio_jihua){
									// Drafts store a readable label for the list and, separately,
									// the radio id for restoring the form; the server instead gets
									// P or Z.
									type = "计划";
								}else{
									type = "总结";
								}
								String content = contentEditView.getText().toString();
								
								// 保存到草稿箱
								DraftApplyVO vo = new DraftApplyVO();
								vo.setTypeId(checkID);
								vo.setType(type);
								vo.setContent(content);
								vo.setTypeFlag(1);
								// A short month-day hour:minute stamp, used for display in the
								// draft list.
								vo.setCreatetime(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
								DraftDBService db = new DraftDBService(WriteWorklogActivity.this);
								db.open();
								// 草稿箱删除
								if(draftVO != null){
									db.deleteApply(draftVO.getId());
								}
								// 加入新的
								db.addApply(vo);
								db.close();
								BriroroToast.show(WriteWorklogActivity.this, getString(R.string.saved_todraft));
								finish();
							} catch (Exception e) {
								// On failure the stack trace is printed and the screen stays open.
								e.printStackTrace();
							}
							
						}
					})
				    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel throws away the text and closes the screen without saving.
							finish();
						}
					});
			builder.create().show();
		}else{
			finish();
		}
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				saveDraft();
				break;
			case R.id.titleSave:
				saveWorklog();
				
				// The keyboard is hidden whether or not the length check let the upload start.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEditView.getWindowToken(), 0);
				break;
			case R.id.worklog_content_speak_btn:
				speakContent();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 返回上一页面
	 */
	private void backActivity(){
		// Non-empty text asks for confirmation; OK closes through backListener, and Cancel has a
		// null listener, so it only dismisses the dialog.
		if(contentEditView.getText().toString().length() > 0){
			new AlertDialog.Builder(this)
	        .setTitle(getString(R.string.attention))
	        .setMessage(getString(R.string.giveup_action))
	        .setPositiveButton(R.string.ok, backListener)
	        .setNegativeButton(R.string.cancel, null)
	        .create()
	        .show();
		}else{
			finish();
		}
		
	}
	
	DialogInterface.OnClickListener backListener = new  DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; the first recognition result is appended to the
		// existing text, so "abc" plus "def" gives "abcdef".
		if(resultCode == RESULT_OK){
			switch (requestCode) {
	        case Global.VOICE_RECOGNITION_REQUEST_CODE:
				String content = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0).toString();
				if(!TextUtils.isEmpty(content)){
					String oldContent = contentEditView.getText().toString();
					contentEditView.setText(oldContent+content);
				}else{
					// An empty recognition result leaves the text unchanged and shows a failure
					// toast.
					BriroroToast.show(this, getString(R.string.recording_fail));
				}
			}
		}
	}
	
	private void initView(){
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		playout = (LinearLayout)findViewById(R.id.write_worklog_playout);
		slayout = (LinearLayout)findViewById(R.id.write_worklog_slayout);
		typeRadio = (RadioGroup)findViewById(R.id.worklog_type_radio);
		contentEditView = (EditText)findViewById(R.id.worklog_content_edit);
		contentSpeakBtn = (ImageView)findViewById(R.id.worklog_content_speak_btn);
		// The edit box is set to half the screen width measured in onCreate.
		contentEditView.setWidth(screenWidth / 2);
	}
	
	/**
	 * 语音录入
	 */
    public void speakContent() {
        // The query checks whether any activity handles speech recognition, because starting an
        // intent that nothing handles would throw ActivityNotFoundException.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
            // The result comes back to onActivityResult under this same request code.
            startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE);
        } else {
        	BriroroToast.show(this, getString(R.string.no_voice_device));
        }
    }
}
