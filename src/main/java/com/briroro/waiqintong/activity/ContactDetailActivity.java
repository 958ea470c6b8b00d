/*
 * Shows a contact's details, passed in as intent extras, and offers call, enlarge-portrait,
 * message and meeting actions. onCreate copies the extras into fields. initView then builds the
 * layout, fills the text views and starts an async portrait load when an image path is present.
 * setListeners wires five views to one listener that picks the action by view id. getImghead is a
 * separate portrait loader: it checks a soft-reference cache keyed by id, and on a cache miss it
 * fetches the image straight from a fixed file-server address. The contact's server id is shared
 * by the portrait load, the enlarged-image view and the chat key.
 */
package com.briroro.waiqintong.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.Windows;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 功 能 说 明: 显示联系人详细信息 
 */
public class ContactDetailActivity extends BaseActivity {

	private Button backBtn,contactBtn;
	private ImageButton telBtn,meetBtn;
	/**
	 * Read from "serverid"; Bundle.getLong returns 0 when the key is absent.
	 */
	private Long terminalID;
	private TextView nameView,usernameView,autograph,remark;
	private String topimg,name,nickname,mobile,qianming;
	private ImageView userImg;
	/**
	 * Shared loader obtained from getInstance and used for the async portrait load in initView.
	 */
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		terminalID = bundle.getLong("serverid");
		name = bundle.getString("terminal_name");
		nickname = bundle.getString("nicke");
		topimg = bundle.getString("topimg");
		mobile = bundle.getString("mobile");
		qianming = bundle.getString("autograph");
		initView();
		setListeners();
	}

	private void initView() {
		setView(R.layout.contact_detaill);
		// The back button comes from the base layout, so setView must run before this line.
		backBtn = baseLayout.leftButton;
		setTitleBar(getString(R.string.title_back), getString(R.string.contactdetail_title), "");
		nameView = (TextView)findViewById(R.id.contact_name);
		usernameView = (TextView)findViewById(R.id.contact_username);
		autograph = (TextView)findViewById(R.id.contact_autograph);
		remark = (TextView)findViewById(R.id.contact_remark);
		telBtn = (ImageButton)findViewById(R.id.contact_telBtn);
		userImg = (ImageView)findViewById(R.id.user_head_ico);
		contactBtn = (Button)findViewById(R.id.send_im_btn);
		meetBtn = (ImageButton)findViewById(R.id.contact_meetBtn);
		nameView.setText(name);
		// Shown as the account label followed by the mobile number, e.g. the label plus
		// "13800000000".
		usernameView.setText(getString(R.string.account) + mobile);
		autograph.setText(qianming);
		remark.setText(nickname);
		// Loads only when topimg is non-null and non-empty; the URL is the server path plus
		// topimg, and any exception leaves the default image in place.
		if(topimg!=null&&!topimg.equals("")){
			try {
				String img_path = Global.S2M_SERVER_PATH + topimg;
				asyncImageLoader.loadPortrait(terminalID, new URL(img_path), userImg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * ****************************************绑定监听************************************
	 */
	private void setListeners() {
		backBtn.setOnClickListener(clickListener);
		telBtn.setOnClickListener(clickListener);
		userImg.setOnClickListener(clickListener);
		contactBtn.setOnClickListener(clickListener);
		meetBtn.setOnClickListener(clickListener);
	}

	/** **************************************本地图片缓存开始************************************* */
	// 图片本地缓存
	private Map<Long,SoftReference<Drawable>> imageCache = new HashMap<Long , SoftReference<Drawable>>();
	public void getImghead(final Long id){
		 //先从缓存中取图片
		if(imageCache.containsKey(id)){
			SoftReference<Drawable> softReference = imageCache.get(id);
	    	if(softReference != null && softReference.get() != null){
	    		System.out.println("----------------------------------在本地缓存中找到图片");
	    		userImg.setImageDrawable(softReference.get());	
	    	}
		}else{
			if(topimg!=null&&!topimg.equals("")){
				try{
					System.out.println("http://file.example/fserver/topimg/"+topimg);
					@SuppressWarnings("deprecation")
					BitmapDrawable bitmapDrawable = new BitmapDrawable(new URL("http://file.example/fserver/topimg/"+topimg).openStream());
				    userImg.setImageDrawable(bitmapDrawable);
				}catch(Exception e){e.printStackTrace();}
			}
		}
	}
	
	
	/**
	  * *****************************************监听开始**************************************
	  * ************************************
	  */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				// 返回
				case R.id.titleBack:
					ContactDetailActivity.this.finish();
					break;
				//打电话
				case R.id.contact_telBtn:
					try {
						// ACTION_CALL dials at once and needs the CALL_PHONE permission; a
						// SecurityException is caught here.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + mobile));
						startActivity(intent);
					} catch (Exception e) {e.printStackTrace();}
					break;
				//查看头像大图
				case R.id.user_head_ico:
					try {
						Briroro.getInstance().imageViewActivity(ContactDetailActivity.this,topimg,terminalID);
					} catch (Exception e) {e.printStackTrace();}
					break;
				//发消息
				case R.id.send_im_btn:
					try {
						// The chat key is built from the current terminal's server id and this
						// contact's id as a string.
						String key = Global.getIMessageKEY(Global.getTerminalServerID(), String.valueOf(terminalID));
						System.out.println("-----返回的KEY是:"+key);
						Windows.getInstance().goChatActivity(ContactDetailActivity.this, 0l, key);
						// Finishing removes this screen from the back stack after the chat screen
						// starts.
						ContactDetailActivity.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				//去开会
				case R.id.contact_meetBtn:
					// The meeting button only shows a no_pass toast.
					Toast.makeText(ContactDetailActivity.this,getString(R.string.no_pass), Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
}
