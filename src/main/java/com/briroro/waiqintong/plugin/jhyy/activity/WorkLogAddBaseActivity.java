/*
 * Lets the user pick a customer, choose a focus level and an on/off type, name collaborators and
 * attach one picture, then either upload the log directly or pass it on to a next form. The
 * customer comes from CustomSelectActivity under request code 10 and the picture from the camera
 * or gallery; both return through onActivityResult, which fills clientInfoId/custom and
 * imageBit/bitmapList. The save button runs asyncRefresh through AsyncDataLoader, posting the
 * choices as one JSON field plus the images. The next button instead builds a WorkLogVO, stores
 * the picture locally and hands the VO on. Both paths reread the radio groups themselves, so the
 * choice is taken at click time.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.vo.WorkLogVO;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.AsyncImageSaver;
import com.briroro.waiqintong.tools.BitmapUtil;
import com.briroro.waiqintong.tools.FileService;
import com.briroro.waiqintong.tools.FormFile;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 功能：创建日志时 拍照提交 
 */
public class WorkLogAddBaseActivity extends BaseActivity {
	
	private Button create,back,nextBtn;
	private ProgressDialog dialog;
	private ImageView select_img;
	private TextView storename_text;
	private RadioGroup type_radio,focuslevel_radio;
	private EditText collaborative_edit;
	private LinearLayout select_customer_layout,imageLayout;
	
	//从系统相册中取得的图片转化为字节数组
	private byte[] contentPicByte;
	//当前选取的图片
	private Bitmap imageBit;
	/**
	 * Pictures accepted by imageCreate, each uploaded as a form file on save; since the picker
	 * opens only while this list is empty, it holds at most one bitmap.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	
	private HttpPostService httpPostService;
	//屏幕的宽度
	private int screenWidth = 0;
	
	/**
	 * Form defaults; focuslevel and type are reset and recomputed from the radio groups on every
	 * next or save click.
	 */
	private String collaborative = "",focuslevel = "A",type = "off";
	/**
	 * 0L means no customer has been chosen, and both next and save refuse to proceed while it is
	 * 0; it is set only from the customer picker result.
	 */
	private Long clientInfoId = 0L;
	private String custom = "";
	
	/**
	 * Raw server reply of the last save, written in onStart and judged in onFinish; it stays empty
	 * when the post did not complete.
	 */
	private String submitResult = "";
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measured before initView, which sizes text fields from it.
		screenWidth = dm.widthPixels;
		setView(R.layout.biz_jh_add_base_worklog);
		setTitleBar(getString(R.string.title_back), "新增日志(必填)", "保存");
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, WorkLogAddBaseActivity.this);
		initView();
		setListeners();
	}
	
	/**
	 * 
	 * 功能：加载页面显示 view
	 */
	private void initView(){
		back = baseLayout.leftButton;
		create = baseLayout.rightButton;
		select_img = (ImageView)findViewById(R.id.select_img);
		imageLayout = (LinearLayout)findViewById(R.id.imageLayout);
		nextBtn = (Button)findViewById(R.id.next_img_btn);
		select_customer_layout = (LinearLayout)findViewById(R.id.select_customer_layout);
		storename_text = (TextView)findViewById(R.id.storename_text);
		type_radio = (RadioGroup)findViewById(R.id.type_radio);
		focuslevel_radio = (RadioGroup)findViewById(R.id.focuslevel_radio);
		collaborative_edit = (EditText)findViewById(R.id.collaborative);
		
		// For example, on a 1080-pixel-wide screen the store name gets 540 pixels and the
		// collaborator field 720.
		storename_text.setWidth(screenWidth / 2);
		collaborative_edit.setWidth(screenWidth * 2 / 3);
	}
	
	/**
	 * 
	 * 功能：为各个 view 添加点击监听事件
	 */
	private void setListeners(){
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		nextBtn.setOnClickListener(clickListener);
		select_img.setOnClickListener(clickListener);
		select_customer_layout.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.titleBack: //返回
					finish();
					break;
				case R.id.next_img_btn: //下一步:图标
					// Unlike save, this path does not require the collaborator field to be filled,
					// only a chosen customer.
					if(clientInfoId != 0L){
						focuslevel = "A";
						type = "off";
						
						collaborative = collaborative_edit.getText().toString();
						int focuslevel_checkID = focuslevel_radio.getCheckedRadioButtonId();
						int counters_checkID = type_radio.getCheckedRadioButtonId();
						
						// With no focus radio checked, focuslevel stays A; type becomes on only
						// when the yes button is checked.
						if(focuslevel_checkID == R.id.a_radio){
							focuslevel = "A";
						}else if(focuslevel_checkID == R.id.b_radio){
							focuslevel = "B";
						}else if(focuslevel_checkID == R.id.c_radio){
							focuslevel = "C";
						}
						if(counters_checkID == R.id.type_radio_is){
							type = "on";
						}else{
							type = "off";
						}
						WorkLogVO work = new WorkLogVO();
						work.setCollaborative(collaborative);
						work.setType(type);
						work.setFocuslevel(focuslevel);
						work.setStorename(custom);
						work.setServiceId(clientInfoId);
						// The picture is written to local storage and only its relative path
						// travels in the VO; with no picture the path is empty.
						if(imageBit != null){
							work.setImgPath(saveImg(imageBit));
						}else{
							work.setImgPath("");
						}
						Windows.getInstance().goWorkLogAddActivity(WorkLogAddBaseActivity.this, work);
					}else{
						BriroroToast.show(WorkLogAddBaseActivity.this, "请选择客户");
					}
					break;
				case R.id.select_img:   //选择图标
					// Once bitmapList has an entry, tapping the image does nothing, which limits
					// the log to one picture.
					if(bitmapList.size() < 1){
						new AlertDialog.Builder(WorkLogAddBaseActivity.this).setTitle("选择图片来源").setItems(R.array.picFrom, picListener).create().show();
					}
					break;
				case R.id.select_customer_layout:  //选择客户
					Intent selectIntent = new Intent(WorkLogAddBaseActivity.this,CustomSelectActivity.class);
					// Request code 10 is matched by the customer case in onActivityResult.
					startActivityForResult(selectIntent, 10);
					break;
				case R.id.titleSave:   //保存
					collaborative = collaborative_edit.getText().toString();
					// Save checks collaborators first, then the customer, and shows a toast naming
					// whichever is missing.
					if(!collaborative.equals("")){
						if(clientInfoId != 0L && clientInfoId != null){
							new AsyncDataLoader(asyncRefresh).execute();
						}else{
							BriroroToast.show(WorkLogAddBaseActivity.this, "请选择客户");
						}
					}else{
						BriroroToast.show(WorkLogAddBaseActivity.this, "请填写协同人员");
					}
					
					break;
			}
		}
	};
	
	/**
	 * 
	 * 功能：图片获取方式选择：拍照/系统相册
	 */
	DialogInterface.OnClickListener picListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the position in the picFrom array; any value other than 0 or 1 does
			// nothing.
			if(which == 0){//拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera's result is read back as a thumbnail that arrives in the
				// "data" extra.
				startActivityForResult(intent, Global.XIANGJI);
			}else if(which == 1){//系统相册
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The gallery's result is read back as a content URI whose bytes are decoded into a
				// bitmap.
				startActivityForResult(intent, Global.XIANGCE);
			}
		}
	};
	
	private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {
		@Override
		public void onStart() {
			// Cleared first so a failed attempt is not judged by the reply of an earlier one.
			submitResult = "";
			try {
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				int focuslevel_checkID = focuslevel_radio.getCheckedRadioButtonId();
				int counters_checkID = type_radio.getCheckedRadioButtonId();
				focuslevel = "A";
				type = "off";
				
				if(focuslevel_checkID == R.id.a_radio){
					focuslevel = "A";
				}else if(focuslevel_checkID == R.id.b_radio){
					focuslevel = "B";
				}else if(focuslevel_checkID == R.id.c_radio){
					focuslevel = "C";
				}
				if(counters_checkID == R.id.type_radio_is){
					type = "on";
				}else{
					type = "off";
				}
				
				JSONObject param = new JSONObject();
				// The JSON carries the device IMEI, the app key, the choices and the customer id,
				// and is sent as the single form field param.
				param.put("imei", tm.getDeviceId());
				param.put("focuslevel", focuslevel);
				param.put("type", type);
				param.put("key", Global.KEY);
				param.put("collaborative", collaborative);
				param.put("clientInfoId", clientInfoId);
				
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param.toString());
				
				// One FormFile per stored bitmap, each compressed by imageZoom; if compression
				// throws for an entry, that slot stays null and the array is still passed to Post.
				FormFile ffs[] = new FormFile[bitmapList.size()];
				for (int i = 0; i < bitmapList.size(); i++) {
					try {
						ffs[i] = new FormFile(
								"imageFile.jpg",
								FileService.imageZoom(bitmapList.get(i)),
								"imageFile",
								"application/x-jpg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// On any failure before this, submitResult stays empty, which onFinish then
				// judges.
				submitResult =  httpPostService.Post("bizjh/bizjhworkdiary/savebasework", parameter,ffs);
				System.out.println("返回结果 "+submitResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onPrepare() {
			dialog = ProgressDialog.show(WorkLogAddBaseActivity.this, "", "正在保存数据，请稍等 …", true, true);
		}
		
		@Override
		public void onFinish() {
			// Closes the dialog opened in onPrepare before reporting the outcome.
			dialog.dismiss();
			try {
				// Success is whatever Validate.checkIsNull accepts for the reply; an exception
				// from that check gets its own toast.
				if (Validate.getInstance().checkIsNull(submitResult,WorkLogAddBaseActivity.this)) {
					BriroroToast.show(WorkLogAddBaseActivity.this, "日志上传成功");
				} else {
					BriroroToast.show(WorkLogAddBaseActivity.this, "日志上传失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(WorkLogAddBaseActivity.this, "日志上传时发生异常");
			}
		}
	};
	
	/**
	 * 
	 * 功能：添加图标
	 */
	private void imageCreate(){
		// Shows the current imageBit as an 80 by 80 thumbnail and records it for upload; a null
		// bitmap, as from a failed decode, only shows an error toast.
		if(imageBit != null){
			//动态添加图标
			ImageView image = new ImageView(WorkLogAddBaseActivity.this);
			image.setImageBitmap(imageBit);
			imageLayout.addView(image,new ViewGroup.LayoutParams(80, 80));
			bitmapList.add(imageBit);
		}else{
			BriroroToast.show(WorkLogAddBaseActivity.this, "选择的图片有问题,处理失败 !");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode --- " + requestCode);
		//取消选择时没有返回数据
		if (data == null) {
			return;
		}
		switch (requestCode) {
			case Global.XIANGCE:
				// Copies the whole stream in 1 KB chunks into memory, keeps the bytes in
				// contentPicByte and decodes them into imageBit; any read or decode exception is
				// only printed.
				Uri uri = data.getData();
				try {
					InputStream is = getContentResolver().openInputStream(uri);
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
							1024);
					byte[] buffer = new byte[1024];
					int lenth = -1;
					while ((lenth = is.read(buffer)) >= 0) {
						outputStream.write(buffer, 0, lenth);
					}
					contentPicByte = outputStream.toByteArray();
					imageBit = BitmapUtil.BytesToBimap(contentPicByte);
					imageCreate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			 case Global.XIANGJI:
				 // The camera's thumbnail becomes imageBit directly; without extras the user is
				 // told no photo was received.
				 Bundle extras = data.getExtras();
                if(extras != null){
                	Bitmap bitmap = (Bitmap) extras.get("data");
                    imageBit = bitmap;
                    imageCreate();
                }else{
                	BriroroToast.show(WorkLogAddBaseActivity.this, "拍照异常,未获取到照片信息!");
                }
                break;
			 case 10://客户选择
				 try {
					 // The customer is taken only if a non-empty store name came back; customerID
					 // defaults to 0L, which leaves the form without a customer.
					 custom = "";
					 custom = data.getExtras().getString("storename");
					 if(!custom.equals("")){
						clientInfoId = data.getExtras().getLong("customerID", 0L);
						System.out.println(" custom " + custom);
						storename_text.setText(custom);
					}
				 } catch (Exception e) {
					e.printStackTrace();
				 }
				 break;
			default:
				break;
		}
	}
	
	//保存图片
	private String saveImg (Bitmap bitmap) {
		// Names the file with a 14-digit timestamp to the second, so two saves in the same second
		// share a name; the returned path is built from that same timestamp and does not depend on
		// the save's outcome.
		String time = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		AsyncImageSaver.getInstance().saveImage(bitmapDrawable, time,
				"waiqintong/img");
		return "waiqintong/img/" + time;
	}
}
