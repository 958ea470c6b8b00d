/*
 * Edits one client contact. The contact passed in the intent fills the form. Saving checks the
 * name, posts every field to the server through AsyncDataLoader, and on a successful reply writes
 * the edited contact into the local database. onCreate fixes the order: setSize stores the screen
 * size first because initView sizes two fields from it, and the views are bound before
 * setClientsData fills them. The client and server ids that setClientsData copies from the contact
 * are the ones the upload sends. The loader callbacks share the form fields, submitResult and
 * dbService with the activity.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.CustomDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.ClientsContactVO;

import java.util.HashMap;

public class EditContactActivity extends BaseActivity{
	// 保存按钮
	private Button create;
	// 返回按钮
	private Button back;
	// 联系人姓名
	private EditText linkname_edit;
	// 联系人手机
	private EditText linkmobile_edit;
	// 办公电话
	private EditText officetel_edit;
	// 邮件
	private EditText email_edit;
	// 备注
	private EditText remark_edit;
	// view
	private LinearLayout view;
	// progress
	private LinearLayout playout;
	/**
	 * Contact received through the intent extra clientsContact; it only fills the form and the
	 * ids, because onFinish builds a new object for the database.
	 */
	private ClientsContactVO vo;
	// 提交返回结果
	private String submitResult;
	/**
	 * Both ids come from the contact in setClientsData and go into the upload as customId and id;
	 * a null id is concatenated as the text null.
	 */
	private Long clientId;
	private Long serverId;
	
	// 本地数据服务
	private CustomDBService dbService;
	// 服务器连接
	private HttpPostService httpPostService;
	
	/**
	 * The server connection stays null until onCreate creates it.
	 */
	public EditContactActivity(){
		super();
		httpPostService = null;
	}
		
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
		Settings.setSettings(this);
		// 获取屏幕宽高
		this.setSize();
		
		setView(R.layout.clients_link_edit);
		
		// getExtras() is dereferenced directly, so the screen must be started with an extras
		// bundle holding a ClientsContactVO under clientsContact.
		vo = (ClientsContactVO) getIntent().getExtras().getSerializable("clientsContact");
		setTitleBar(getString(R.string.title_back),getString(R.string.editcontact_title), getString(R.string.title_save));

		this.initView();
		this.setListeners();
		
		// Must follow initView, since it writes into the edit fields bound there.
		this.setClientsData();
		
		// The service is opened and closed around each database write in onFinish rather than held
		// open.
		dbService = new CustomDBService(this);
		
		// 服务器连接初始化
        httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		
		playout = (LinearLayout) findViewById(R.id.clients_link_playout);
		view = (LinearLayout) findViewById(R.id.clients_link_add_layout);
	
		linkname_edit = (EditText) findViewById(R.id.linkname_edit);
		linkmobile_edit = (EditText) findViewById(R.id.linkmobile_edit);
		officetel_edit = (EditText) findViewById(R.id.officetel_edit);
		email_edit = (EditText) findViewById(R.id.email_edit);
		remark_edit = (EditText) findViewById(R.id.remark_edit);
		
		// Both fields take half the width stored by setSize, e.g. 540 px on a 1080 px wide screen.
		remark_edit.setWidth(Global.Resolution_Width / 2);
		email_edit.setWidth(Global.Resolution_Width / 2);
	}
	
	/**
	 * 添加事件
	 */
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves both title-bar buttons and tells them apart by view id, so the left and
	 * right buttons must carry the ids titleBack and titleSave.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.titleBack://返回
					finish();
					break;
				case R.id.titleSave://保存
					saveLinkman();
					break;
			}
		}
	};
	
	/**
	 * 保存联系人
	 */
	private void saveLinkman(){
		String linkname = linkname_edit.getText().toString();
		// Only the name is checked here, against a length check with bounds 2000 and 1 and then
		// checkCrux; if either returns false nothing is sent.
		boolean lengFlg = Validate.getInstance().checkLength(linkname, 2000, 1, EditContactActivity.this);
		
		if(lengFlg){
			boolean cruxFlg = Validate.getInstance().checkCrux(linkname, EditContactActivity.this);
			if(cruxFlg){
				new AsyncDataLoader(asyncCallback).execute();
			}
		}
		
	}
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback(){
		
		@Override
		public void onPrepare() {
            // Shows the saving indicator in playout over the form view; onFinish removes it.
            Briroro.getInstance().addLoadingWin(EditContactActivity.this, playout, view,getString(R.string.saving_contact));
        }
		
		@Override
		public void onStart() {
			// Cleared first so a reply left from an earlier save is never taken as this one's
			// result.
			submitResult = null;
			try {
				String linkname = linkname_edit.getText().toString();
				// Field text is escaped before it is concatenated into the single-quoted payload.
				String param = "{'key':'"+Global.KEY+"','imei':'"+ Global.getImei()+"','customId':'"+clientId+"','linkname':'"+JsonUtils.escape(linkname)+"','linkmobile':'"+JsonUtils.escape(linkmobile_edit.getText().toString())+"','officetel':'"+JsonUtils.escape(officetel_edit.getText().toString())+"','email':'"+JsonUtils.escape(email_edit.getText().toString())+"','remark':'"+JsonUtils.escape(remark_edit.getText().toString())+"','id':'"+serverId+"'}"; 	
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// On an exception submitResult stays null, which onFinish then
				// checks.
				submitResult = httpPostService.Post("service/custom/saveLinkman",parameter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 提交成功后更新本地联系人
		 */
		@Override
		public void onFinish() {
			// The indicator is removed before anything else, so it goes away on success, on a
			// rejected reply and on an exception alike.
			Briroro.getInstance().removeLoadingWin(playout, view);
			
			// 打开数据库连接
			dbService.open();
			
			try {
				System.out.println("返回结果 " + submitResult);
				// checkResult decides success from the reply, which is null when the request
				// threw; when it returns false the local database is left unchanged.
				boolean flag = Validate.getInstance().checkResult(submitResult, EditContactActivity.this);
				
				if(flag){//提交成功
					// The server id read from the data field of the reply, not the id that was
					// sent, is stored with the contact.
					Long id = JsonUtils.getLong("data", submitResult);
					
					ClientsContactVO vo = new ClientsContactVO();
					vo.setContactName(linkname_edit.getText().toString());
					vo.setPhoneNumber(linkmobile_edit.getText().toString());
					vo.setOfficePhone(officetel_edit.getText().toString());
					vo.setEmail(email_edit.getText().toString());
					vo.setRemarks(remark_edit.getText().toString());
					vo.setClientsId(clientId);
					vo.setServerId(id);
					System.out.println("============================"+id);
			
					// The record is rebuilt from the current form text and clientId, so fields the
					// user cleared are stored as empty text.
					dbService.updateClientsContact(vo);
					System.out.println("============================提交完毕");
				} 
				
			}catch(Exception e){
				e.printStackTrace();
				BriroroToast.show(EditContactActivity.this,getString(R.string.saving_contact_fail));
			}finally {
				// 数据服务关闭
				dbService.close();
			}
		}
	
	};
	
	/**
	 * 将联系人数据填入控件
	 */
	private void setClientsData(){
		if(!TextUtils.isEmpty(vo.getContactName())){
			linkname_edit.setText(vo.getContactName());
		}
		if(!TextUtils.isEmpty(vo.getEmail())){
			email_edit.setText(vo.getEmail());
		}
		if(!TextUtils.isEmpty(vo.getPhoneNumber())){
			linkmobile_edit.setText(vo.getPhoneNumber());
		}
		if(!TextUtils.isEmpty(vo.getOfficePhone())){
			officetel_edit.setText(vo.getOfficePhone());
		}
		if(!TextUtils.isEmpty(vo.getRemarks())){
			remark_edit.setText(vo.getRemarks());
		}
		
		clientId = vo.getClientsId();
		serverId = vo.getServerId();
	}
	

	/**
	 * 自适应分辨率 长宽设置
	 */
	private void setSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeigth = dm.heightPixels;
		Global.Resolution_Width = nowWidth;
		Global.Resolution_Height = nowHeigth;
	}
}
