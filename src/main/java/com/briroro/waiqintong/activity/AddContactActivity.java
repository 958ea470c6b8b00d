/*
 * Adds a contact person to the client whose id arrives in the clientId extra. Saving validates the
 * name, then an AsyncDataLoader shows a loading overlay and posts the fields as one JSON param
 * with an empty id. On a successful reply it stores a ClientsContactVO, linked to that client and
 * holding the server's id, in the local database. Unlike the client screen, it stays open after
 * saving and shows a failure toast when handling the reply throws.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;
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

import org.json.JSONObject;

/**
 * 添加联系人界面
 * 
 */
public class AddContactActivity extends BaseActivity {
	/* 返回按钮和新建按钮 */
	private Button back, create;
	private LinearLayout view, playout;
	/* 联系人姓名，手机号码，办公电话，邮箱，备注 */
	private EditText linkname_edit, linkmobile_edit, officetel_edit, email_edit, remark_edit;
	/* 对应的客户id */
	private Long clientId;

	private CustomDBService dbService;
	/* 提交后台后，返回的结果 */
	private String submitResult;
	private HttpPostService httpPostService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		// Runs before initView so the shared width used to size the remark and email fields
		// matches this display.
		setSize();
		setView(R.layout.clients_link_add);
		Bundle bu = getIntent().getExtras();
		// getExtras is read without a null check, so the screen needs extras; getLong returns 0
		// for a missing key, so the contact would then be sent with customId "0".
		clientId = bu.getLong("clientId");
		setTitleBar(getString(R.string.title_back), getString(R.string.addcontact_title), getString(R.string.title_save));
		initView();
		setListeners();
		dbService = new CustomDBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, AddContactActivity.this);
	}

	/**
	 * 初始化元素控件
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

		// Only the remark and email fields are sized, each to half the screen width in pixels.
		remark_edit.setWidth(Global.Resolution_Width / 2);
		email_edit.setWidth(Global.Resolution_Width / 2);
	}

	/**
	 * 绑定事件
	 */
	private void setListeners() {

		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.titleBack:
					finish();
					break;

				case R.id.titleSave:
					saveLinkman();
					break;
			}
		}
	};

	/**
	 * 保存客户联系人
	 */
	private void saveLinkman() {
		String content = linkname_edit.getText().toString();
		// The name must pass checkLength with the bounds 2000 and 1, then checkCrux; unlike the
		// client screen, no location is needed before sending.
		boolean lengFlg = Validate.getInstance().checkLength(content, 2000, 1, this);
		if (lengFlg) {
			boolean cruxFlg = Validate.getInstance().checkCrux(content, this);
			if (cruxFlg) {
				new AsyncDataLoader(asyncCallback).execute();
			}
		}
	}

	/**
	 * 异步加载数据事件
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// 显示正在加载的动画
			Briroro.getInstance().addLoadingWin(AddContactActivity.this, playout, view, getString(R.string.saving_contact));

		}

		@Override
		public void onStart() {
			String linkname = linkname_edit.getText().toString();
			try {
				// 用JSONObject拼装参数，输入内容会被正确转义
				JSONObject paramObj = new JSONObject();
				paramObj.put("key", String.valueOf(Global.KEY));
				paramObj.put("imei", String.valueOf(Global.getImei()));
				// The client id is sent as text, so 42 becomes "42".
				paramObj.put("customId", String.valueOf(clientId));
				paramObj.put("linkname", linkname);
				paramObj.put("linkmobile", linkmobile_edit.getText().toString());
				paramObj.put("officetel", officetel_edit.getText().toString());
				paramObj.put("email", email_edit.getText().toString());
				paramObj.put("remark", remark_edit.getText().toString());
				// An empty id is sent; onFinish reads the new contact's id back from the reply's
				// data field.
				paramObj.put("id", "");
				String param = paramObj.toString();

				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// 提交后台并返回结果
				submitResult = httpPostService.Post("service/custom/saveLinkman", parameter);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(playout, view);
			AddContactActivity.this.dbService.open();
			try {
				System.out.println("返回结果 " + submitResult);
				if (Validate.getInstance().checkResult(submitResult, AddContactActivity.this)) {
					// Here data is a single number, the contact's server id, rather than an object
					// as in the client reply.
					Long id = JsonUtils.getLong("data", submitResult);
					ClientsContactVO vo = new ClientsContactVO();
					vo.setContactName(linkname_edit.getText().toString());
					vo.setPhoneNumber(linkmobile_edit.getText().toString());
					vo.setOfficePhone(officetel_edit.getText().toString());
					vo.setEmail(email_edit.getText().toString());
					vo.setRemarks(remark_edit.getText().toString());
					vo.setClientsId(clientId);
					vo.setServerId(id);
					vo.setAreaId(Settings.getAreaId());
					AddContactActivity.this.dbService.saveClientsContact(vo);
				}
			} catch (Exception e) {
				// Only exceptions while parsing or saving reach this toast; a reply that
				// checkResult rejects shows no toast from this code.
				e.printStackTrace();
				BriroroToast.show(AddContactActivity.this, getString(R.string.saving_contact_fail));
			} finally {
				AddContactActivity.this.dbService.close();
			}
		}

	};

	/**
	 * Stores the display's pixel width and height in Global so initView can size fields from them.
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
