/*
 * Lets the user edit their cached profile and upload a new head image. onCreate copies the cached
 * MyProfileVO into fields, and initView fills the form from them. The save button starts an
 * AsyncDataLoader whose callback reads the form back and posts it as JSON to the update service.
 * On a passing result it writes a new MyProfileVO to Settings and broadcasts action_reload_page. A
 * new head image goes through onActivityResult in order: camera or gallery, then the crop request,
 * then an upload of the returned bitmap, which on success is cached, saved locally and shown.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.AsyncImageSaver;
import com.briroro.waiqintong.tools.BitmapUtil;
import com.briroro.waiqintong.tools.FormFile;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.MyProfileVO;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyProfileEditActivity extends BaseActivity {
	
	private Button back, create;
	//选择性别
	private RadioGroup typeRadio;
	private RadioButton nanRadio, nvRadio;
	
	private EditText nameEditText, nickeEditText, mobileEditText, emailEditText, autographEditText;
	
	/**
	 * area and areaId come from the cached profile and are sent back unchanged, because the form
	 * has no field for them.
	 */
	private String area, areaId, pwd;
	private String submitResult;
	/**
	 * Profile values move through three steps: they are loaded from the cache in onCreate,
	 * overwritten from the form in the save callback, then copied into a new MyProfileVO once the
	 * server accepts them; topimg and mobiletype are not changed by the form.
	 */
	private String name, sex, nicke, mobile, email, autograph, mobiletype, topimg;
	
	private LinearLayout paramLayout, imageLayout ,nameLayout;
	
	/**
	 * serviceId is the key for the portrait in loadPortrait, in imageCache and in the file name
	 * given to saveTopImg.
	 */
	private Long serviceId; 
	
	private MyProfileVO vo;
	
	private int screenWidth = 0;
	
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
	/**
	 * Drawables are held through soft references keyed by server id, so the garbage collector may
	 * drop them under memory pressure.
	 */
	private Map<Long, SoftReference<Drawable>> imageCache 	= new HashMap<Long, SoftReference<Drawable>>();
	private ImageView headImage;
	
	private HttpPostService httpPostService = null;
	
	
	
	/** 拍照的请求码 */
	public static final int PHOTOHRAPH = 1;
	/**
	 * NONE has the same value, 0, as Activity.RESULT_CANCELED, so onActivityResult uses it to
	 * ignore cancelled results.
	 */
	public static final int NONE = 0;
	/** 从相册选取图片的请求码 */
	public static final int PHOTOZOOM = 2;  
	/** 裁剪结果的请求码 */
	public static final int PHOTORESOULT = 3;    
	public static final String IMAGE_UNSPECIFIED = "image/*";  
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// screenWidth must be read before initView, which sizes the autograph field from it.
		screenWidth = dm.widthPixels;
		//添加缓存
		Settings.setSettings(this);
		vo = Settings.getMyProfileVO();
		this.serviceId = vo.getServerId();
		this.name = vo.getName();
		this.nicke = vo.getNicke();
		this.mobile = vo.getMobile();
		this.mobiletype = vo.getMobiletype();
		this.sex = vo.getSex();
		this.area = vo.getArea();
		this.areaId = vo.getAreaId();
		System.out.println("区域id "+areaId);
		this.email = vo.getEmail();
		this.autograph = vo.getAutograph();
		this.topimg = vo.getHeadImage();
		initView();
		setListeners();
		
		// The service is created after initView; it is only used from callbacks started later by a
		// click or an activity result.
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.my_head_Image_layout: {
					useCamera();
					break;
				}
				case R.id.titleBack: {
					finish();
					break;
				}
				case R.id.titleSave: {
					// The save is started without waiting: the view page is opened and this
					// activity finished at once, and the action_reload_page broadcast sent from
					// onFinish is what makes the view page pick up the saved data.
					new AsyncDataLoader(asyncCallback).execute();
					Windows.getInstance().goMyProfileViewActivity(MyProfileEditActivity.this);
					finish();
					break;
				}
			}
		}
	};
	
	private void setListeners() {
		back.setOnClickListener(clickListener);
		create.setOnClickListener(clickListener);
		nameLayout.setOnClickListener(clickListener);
		imageLayout.setOnClickListener(clickListener);
	}
	
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(MyProfileEditActivity.this, paramLayout, typeRadio, getString(R.string.saving_mydata));
		}
		
		public void onStart() {
			// Any checked id other than the male button, including -1 when nothing is checked,
			// maps to 女.
			if(typeRadio.getCheckedRadioButtonId() == R.id.sex_type_radio_nan) {
				sex = "男";
			} else {
				sex = "女";
			}
			
			name = nameEditText.getText().toString();
			nicke = nickeEditText.getText().toString();
			mobile= mobileEditText.getText().toString();
			email= emailEditText.getText().toString();
			autograph= autographEditText.getText().toString();
			System.out.println("============密码========== "+pwd +"   "+ areaId);
			// String.valueOf on a null String gives the text "null", so a missing field is sent as
			// that word rather than left out; token is always sent empty.
			try {
				JSONObject json = new JSONObject();
				json.put("imei", String.valueOf(Global.getImei()));
				json.put("key", String.valueOf(Global.KEY));
				json.put("name", String.valueOf(name));
				json.put("nicke", String.valueOf(nicke));
				json.put("mobile", String.valueOf(mobile));
				json.put("mobiletype", String.valueOf(mobiletype));
				json.put("sex", String.valueOf(sex));
				json.put("area", String.valueOf(area));
				json.put("areaId", String.valueOf(areaId));
				json.put("token", "");
				json.put("autograph", String.valueOf(autograph));
				json.put("email", String.valueOf(email));
				String param = json.toString();
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("param", param);
				// submitResult carries the raw response to onFinish; if building the JSON or Post
				// throws, it keeps its previous value, which is null on the first save.
				submitResult = httpPostService.Post("service/mobileterminal/updatemobileterminal", parameter);

				
			}	catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, typeRadio);
			System.out.println("========submitResult========"+submitResult);
			try {
				// checkResult decides success from the raw response; an exception from it or from
				// the cache write falls to the catch below and shows the save-failure toast.
				boolean submitFlg = Validate.getInstance().checkResult(submitResult, MyProfileEditActivity.this);
				if (submitFlg) {
					System.out.println("=========成功=========");
					// The fresh VO combines the submitted form fields with the unchanged
					// serviceId, topimg, area, areaId and mobiletype, and then replaces the cached
					// profile.
					MyProfileVO vo = new MyProfileVO();
					vo.setName(name);
					vo.setMobile(mobile);
					vo.setServerId(serviceId);
					vo.setEmail(email);
					vo.setNicke(nicke);
					vo.setHeadImage(topimg);
					vo.setSex(sex);
					vo.setArea(area);
					vo.setAutograph(autograph);
					vo.setAreaId(areaId);
					vo.setMobiletype(mobiletype);
					Settings.setMyProfile(vo);
					//通知查看页面重新加载
					Intent intent = new Intent();
	                // This action matches the filter that MyProfileViewActivity registers, so that
	                // page reruns its load callback.
	                intent.setAction("action_reload_page");
	                sendBroadcast(intent);
				} 
			} catch (Exception e) {
				e.printStackTrace();
				BriroroToast.show(MyProfileEditActivity.this, getString(R.string.save_mydata_exception));
			}
		}
	};
	
	private void initView() {
		setView(R.layout.my_profile_edit);
		setTitleBar(getString(R.string.title_back), getString(R.string.edit_data), getString(R.string.title_save));
		this.back = baseLayout.leftButton;
		this.create = baseLayout.rightButton;
		
		this.typeRadio = (RadioGroup)this.findViewById(R.id.sex_type_radio);
		this.nanRadio = (RadioButton)this.findViewById(R.id.sex_type_radio_nan);
		this.nvRadio = (RadioButton)this.findViewById(R.id.sex_type_radio_nv);
		
		nameLayout = (LinearLayout)findViewById(R.id.my_profile_name_layout);
		imageLayout = (LinearLayout)findViewById(R.id.my_head_Image_layout);
		paramLayout = (LinearLayout)findViewById(R.id.my_profile_playout);
		headImage = (ImageView)findViewById(R.id.my_head_Image);
		nameEditText = (EditText)findViewById(R.id.name_edit);
		nickeEditText = (EditText)findViewById(R.id.nicke_edit);
		mobileEditText = (EditText)findViewById(R.id.mobile_edit);
		emailEditText = (EditText)findViewById(R.id.email_edit);
		autographEditText = (EditText)findViewById(R.id.autograph_edit);
		// Half the screen width, e.g. a 720 px wide screen gives a 360 px field.
		autographEditText.setWidth(screenWidth/2);
		// Any sex value other than 男 checks the female button.
		if (sex.equals("男")) {
			this.nanRadio.setChecked(true);
			this.nvRadio.setChecked(false);
		} else {
			this.nanRadio.setChecked(false);
			this.nvRadio.setChecked(true);
		}
		nameEditText.setText(this.name);
		nickeEditText.setText(this.nicke);
		mobileEditText.setText(this.mobile);
		emailEditText.setText(this.email);
		autographEditText.setText(this.autograph);
		// A non-empty image name loads the portrait asynchronously under serviceId; a null or
		// empty name shows the default header drawable, and a malformed URL is only logged,
		// leaving the image view as it was.
		if(topimg !=null && !topimg.equals("")) {
			try {
				System.out.println("=============="+serviceId);
				asyncImageLoader.loadPortrait(serviceId, new URL("http://file.server.example/wqt_fserver/topimg/"+topimg), headImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			headImage.setImageResource(R.drawable.header);
		}
	}
	
	private void useCamera() {
		// The items come from R.array.picFrom; cameraListener treats index 0 as the camera and
		// index 1 as the gallery.
		new AlertDialog.Builder(MyProfileEditActivity.this).setTitle(getString(R.string.choose_img_source)).setItems(R.array.picFrom, cameraListener).create().show();
	}
	
	
	/**
	 * 图片选中事件监听
	 */
	DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				// EXTRA_OUTPUT makes the camera write headImage.jpg on external storage, and
				// onActivityResult reads the photo back from that same path instead of from the
				// returned intent.
				Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// 下面这句指定调用相机拍照后的照片存储的路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "headImage.jpg")));
				startActivityForResult(intent, PHOTOHRAPH);
			} else if (which == 1) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				// The gallery's chosen image comes back as data.getData() under PHOTOZOOM.
				startActivityForResult(intent, PHOTOZOOM);
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop result does nothing.
		if (resultCode == NONE) {
			return;
		}
		
		// 如果拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径
			File picture = new File(Environment.getExternalStorageDirectory() + "/headImage.jpg");
			startPhotoZoom(Uri.fromFile(picture));

		}
		if(data!=null) {
			// 选取图片
			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			
			// 上传照片
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					final Bitmap photo = extras.getParcelable("data");
					// Only imei and key go in the param here; the image travels as a single
					// multipart FormFile named imageFile.
					String param = "{'imei':'"+ Global.getImei()+"','key':'"+ Global.KEY+"'}";
					final HashMap<String, String> parameter = new HashMap<String, String>();
					parameter.put("param", param);
					
					final FormFile[] ffs = new FormFile[1];
					ffs[0] = new FormFile("imageFile.jpg", BitmapUtil.BitmapToBytes(photo), "imageFile", "application/x-jpg");
					System.out.println("ffs============ "+ffs);
					// The upload runs in the background; its result is checked on the UI thread.
					new AsyncDataLoader(new AsyncDataLoader.Callback() {
						// ImageResult carries the upload response from onStart to onFinish.
						private String ImageResult;

						public void onPrepare() {
						}

						public void onStart() {
							ImageResult = httpPostService.Post("service/mobileterminal/uploadphoto", parameter,ffs);
						}

						public void onFinish() {
							System.out.println("ImageResult========"+ImageResult);
							// This path checks the response with checkThrough, not checkResult as
							// the save path does; when the check fails, nothing on screen changes.
							boolean submitFlg = Validate.getInstance().checkThrough(ImageResult, MyProfileEditActivity.this);
							if(submitFlg) {
								BriroroToast.show(MyProfileEditActivity.this, getString(R.string.uploadhead_succes));

								BitmapDrawable bitmapDrawable=new BitmapDrawable(photo);
								System.out.println("保存至本地bitmapDrawable ============"+bitmapDrawable);
								// On success the drawable is cached under serviceId and saved
								// under waiqintong/portrait with serviceId as its name, and the
								// photo is shown; the topimg field and the cached VO are not
								// updated here.
								imageCache.put(serviceId, new SoftReference<Drawable>(bitmapDrawable));
								AsyncImageSaver.getInstance().saveTopImg(bitmapDrawable, String.valueOf(serviceId), "waiqintong/portrait");

								headImage.setImageBitmap(photo);

							}
						}
					}).execute();
					
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * 调用系统的裁剪功能
	 */
	public void startPhotoZoom(Uri uri) {
		// The crop request asks for a 1:1 aspect and a 64×64 output returned inline, and its
		// result arrives as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//设置裁剪
		intent.putExtra("crop", "true");
		
		//aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//outputX outputY 是裁剪后图片的宽高
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
		
}
