/*
 * Shows one application passed in as the "apply" extra. The screen gives its handling status, a
 * title chosen by its type, the applicant's avatar, and actions to approve, reject or divert it.
 * onCreate builds the views and starts an AsyncDataLoader. Its onStart looks up the applicant's
 * contact record by terminal ID into terminal, and onFinish fills the views from the application
 * and that record. The action buttons open the handling screens only while the status is "W", and
 * a long press on the content offers to copy it to the clipboard.
 */
package com.briroro.waiqintong.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ApplyVO;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.net.URL;

public class ApplyDetaliActivity extends BaseActivity{
	/**
	 * Must be present in the launching intent; the load callback and the click handlers all read
	 * it without a null check.
	 */
	private ApplyVO vo = null;
	// 默认图片头像
	private ImageView userHead;
	//回复布局
    private LinearLayout tweetbar;
	// 标题栏
	private Button titleBack;
	// 详细内容
	private TextView content, applyType, time,from;
	//审批状态已读的标记
	private ImageView statusRead;
	//审批选项
	private TextView refresh,edit,redirect,one,two;
	//详情主布局
	private RelativeLayout applyDetailr,contentLayout;
	private TextView ideaContent;
	//处理意见
	private LinearLayout ideaLinearlayout;

	/**
	 * Shared loader from AsyncImageLoader.getInstance(), used to fetch the applicant's portrait
	 * into userHead.
	 */
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();// 头像异步加载

	private DBService db = null;

	/**
	 * Set by onStart and read by onFinish; it stays null if the lookup throws or finds nothing,
	 * and onFinish then shows the default header image.
	 */
	private MobileTerminalVO terminal = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vo = (ApplyVO) getIntent().getSerializableExtra("apply");
		setView(R.layout.apply_detail);	
		setTitleBar(getString(R.string.title_back), getString(R.string.applydetail_title),
				"");
		db = new DBService(this);
		initView();
		setListener();
		
		// 加载申请人信息
		new AsyncDataLoader(asyncCallback).execute();
	}

	/**
	 * 设置侦听器
	 */
	private void setListener() {
		titleBack.setOnClickListener(clickListener);
		refresh.setOnClickListener(clickListener);
		edit.setOnClickListener(clickListener);
		redirect.setOnClickListener(clickListener);
		one.setOnClickListener(clickListener);
		two.setOnClickListener(clickListener);
	}

	// 标题栏返回按钮
	private void back(){
		this.finish();
	}
	
	/**
	 * 执行数据操作方法
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(ApplyDetaliActivity.this,
					applyDetailr, contentLayout,
					getString(R.string.applydetail_init));
		}

		@Override
		public void onStart() {
			// The database is opened only for this lookup; the finally block closes it both on
			// success and after the early return on error.
			db.open();
			try {
				Long terminalID = vo.getTerminalId();
				terminal = db.findContactByID(terminalID);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} finally {
				db.close();
			}
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(applyDetailr,
					contentLayout);
			if ("Y".equals(vo.getUserType())) {
				//个人消息隐藏回复框
				tweetbar.setVisibility(View.GONE);
			} else {
				tweetbar.setVisibility(View.VISIBLE);
			}
			//若审批状态为未审批
			if ("W".equals(vo.getHandleStatus())) {
				statusRead.setVisibility(View.VISIBLE);
				ideaLinearlayout.setVisibility(View.GONE);
				// A pending application has no handling time, so the time text is cleared instead
				// of left at its layout value.
				time.setText("");
				from.setText(getString(R.string.waitting_check));
			} else if ("Y".equals(vo.getHandleStatus())) {
				statusRead.setVisibility(View.GONE);
				time.setText(vo.getHandletime());
				from.setText(vo.getHandlerName()+getString(R.string.check_pass));
				ideaLinearlayout.setVisibility(View.VISIBLE);
				ideaContent.setText(vo.getHandleContent());
			} else if ("J".equals(vo.getHandleStatus())) {
				statusRead.setVisibility(View.GONE);
				time.setText(vo.getHandletime());
				from.setText(vo.getHandlerName()+getString(R.string.check_reject));
				ideaLinearlayout.setVisibility(View.VISIBLE);
				ideaContent.setText(vo.getHandleContent());
			}
			// With no contact record or an empty topimg, the default header drawable is shown.
			// Otherwise the portrait is loaded asynchronously, keyed by the application's terminal
			// ID, from a URL ending in the topimg value. A malformed URL is printed and leaves the
			// current image in place.
			if (terminal != null) {
				// 显示用户头像
				String topImg = terminal.getTopimg();
				if (topImg == null || "".equals(topImg)) {
					userHead.setImageResource(R.drawable.header);
				} else {
					// 异步更新头像
					try {
						asyncImageLoader.loadPortrait(vo.getTerminalId(),
								new URL("http://files.example/fserver/topimg/" + topImg),
								userHead);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				userHead.setImageResource(R.drawable.header);
			}
			//审批内容类型
			String userType = vo.getUserType();
			// The title pairs the apply type ("H", "C", "F" or "Q") with userType: "Y" uses the
			// first-person string, and any other value prefixes the applicant's name. Example:
			// type "C" with userType "N" and terminal name "X" gives "X" followed by
			// apply_whogoout. Any other type leaves the title empty.
			String title = "";
			if ("H".equals(vo.getApplyType())) {
				if ("Y".equals(userType)) {
					title = getString(R.string.apply_myactivity);
				} else {
					title = vo.getTerminalName()+getString(R.string.apply_whoactivity);
				}

			} else if ("C".equals(vo.getApplyType())) {
				if ("Y".equals(userType)) {
					title = getString(R.string.apply_mygoout);
				} else {
					title = vo.getTerminalName()+getString(R.string.apply_whogoout);
				}

			} else if ("F".equals(vo.getApplyType())) {
				if ("Y".equals(userType)) {
					title = getString(R.string.apply_mycost);
				} else {
					title = vo.getTerminalName()+getString(R.string.apply_whocost);
				}

			} else if ("Q".equals(vo.getApplyType())) {
				if ("Y".equals(userType)) {
					title = getString(R.string.apply_myother);
				} else {
					title = vo.getTerminalName()+getString(R.string.apply_whoother);
				}
			}
			applyType.setText(title);
			content.setText(vo.getContent());
		}

	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				back();
				break;
			case R.id.detail_edit:
				// Editing, redirecting and diverting are allowed only while the status is "W"; the
				// third argument is the decision, "Y" approve or "J" reject (the statuses shown
				// above), and this screen finishes so it is not left behind with stale status.
				if ("W".equals(vo.getHandleStatus())) {
					Windows.getInstance().goApplyHandleWriteActivity(ApplyDetaliActivity.this, vo.getServerId(), "Y");
					ApplyDetaliActivity.this.finish();
				} else {
					BriroroToast.show(ApplyDetaliActivity.this,getString(R.string.apply_deal));
				}
				break;
			case R.id.detail_redirect:
				if ("W".equals(vo.getHandleStatus())) {
					Windows.getInstance().goApplyHandleWriteActivity(ApplyDetaliActivity.this, vo.getServerId(), "J");
					ApplyDetaliActivity.this.finish();
				} else {
					BriroroToast.show(ApplyDetaliActivity.this,getString(R.string.apply_deal));
				}
				break;
			case R.id.detail_one:
				if ("W".equals(vo.getHandleStatus())) {
					// Diverting passes only the server ID, with no decision argument.
					Windows.getInstance().goApplyDivertActivity(ApplyDetaliActivity.this, vo.getServerId());
					ApplyDetaliActivity.this.finish();
				} else {
					BriroroToast.show(ApplyDetaliActivity.this,getString(R.string.apply_deal));
				}
				break;
			}
		}
	};
	
	private void initView() {
		applyDetailr = (RelativeLayout) findViewById(R.id.layout_apply_detailr);
		contentLayout = (RelativeLayout) findViewById(R.id.detail_content_view);
		content = (TextView) findViewById(R.id.detail_content);
		
		//设置长按菜单响应函数
		content.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				 menu.setHeaderTitle(getString(R.string.control_option));    
			     menu.add(0, 0, 0, getString(R.string.copy));
			}
		});
		ideaLinearlayout = (LinearLayout) findViewById(R.id.apply_idea_linearlayout);
		//下方回复状态
		tweetbar =(LinearLayout) findViewById(R.id.tweet_bottom_bar);
		//处理意见
		ideaContent = (TextView) findViewById(R.id.idea_content);
		userHead = (ImageView) findViewById(R.id.user_head_icon);
		//审批状态的标记
		statusRead =(ImageView) findViewById(R.id.status_read_v);
		applyType = (TextView) findViewById(R.id.apply_type_name);
		time = (TextView) findViewById(R.id.detail_time);
		//审批
		from = (TextView) findViewById(R.id.detail_from);
		// The back action is the base layout's left title button, handled by the titleBack case of
		// clickListener.
		titleBack = baseLayout.leftButton;
		//审批选项
		refresh = (TextView) findViewById(R.id.detail_refresh);
		edit = (TextView) findViewById(R.id.detail_edit);
		redirect = (TextView) findViewById(R.id.detail_redirect);
		one = (TextView) findViewById(R.id.detail_one);
		two = (TextView) findViewById(R.id.detail_two);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// ID 0 is the copy entry added to the content's context menu. The text is copied, printed
		// to standard output and confirmed with a toast before the base class handles the item.
		if (item.getItemId() == 0) {
			// 得到剪贴板管理器
			ClipboardManager clip = (ClipboardManager) getBaseContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(content.getText());
			System.out.println("复制了什么:"+content.getText());
			BriroroToast.show(ApplyDetaliActivity.this, "文本已复制到剪贴板");
		}
		return super.onContextItemSelected(item);
	}
}
