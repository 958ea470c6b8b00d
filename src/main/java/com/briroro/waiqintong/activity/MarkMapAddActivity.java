/*
 * Collects a map mark (address, coordinates, name, remark, type and photos) either from intent
 * extras or from a stored draft, then uploads it. The user can attach photos from the camera or
 * gallery and dictate remark text; each decoded photo goes through imageCreate into bitmapList.
 * Saving runs on an AsyncDataLoader: onPrepare shows a loading overlay, onStart writes the photos
 * to external storage and posts the form with the images, and onFinish stores the mark locally,
 * deletes any source draft, finishes and broadcasts a close action. Leaving with text entered
 * offers to store a draft instead, which reuses saveImg for the photo paths.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.db.DraftDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BitmapUtil;
import com.briroro.waiqintong.tools.FileService;
import com.briroro.waiqintong.tools.FormFile;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.LocalMemory;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.DraftMarkVO;
import com.briroro.waiqintong.vo.MarkVO;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MarkMapAddActivity extends BaseMapActivity  {
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult: 1 for the
	 * camera and 0 for the gallery.
	 */
	private static final int XIANGJI = 1;
	private static final int XIANGCE = 0;
	/**
	 * Non-null only when the screen was opened from a draft; its id is then used to delete that
	 * draft row on submission or when the draft is re-saved.
	 */
	private DraftMarkVO draftVO;	//草稿的话，公用此Mark
	private EditText editaddress;
	private EditText editname;
	private EditText editmark;
	private Spinner marktype;
	private String type ="";	//类型
	/**
	 * Server type code (KH, MD, QD or QT) derived from the spinner text in onStart.
	 */
	private String savetype = "";
	private String name = ""; 	//名称
	private String remark = ""; 	//备注
	private String address;
	private String lat;
	private String lng;
	private TextView photoView;
	private String path;
	/**
	 * Comma-separated absolute paths of the saved images, rebuilt by saveImg and read when a mark
	 * or a draft is stored.
	 */
	private String filenames;
	private ImageView contentSpeakBtn;
	private HttpPostService httpPostService = null;
	private Button titleBack;
	private LinearLayout playout;
	private ScrollView slayout;
	private String submitResult;
	private LinearLayout imageLayout;
	private Button saveBtn;
	/**
	 * Photos currently attached, in order. Its size drives the photo limit and the number of
	 * uploaded files.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Most recently decoded image, handed to imageCreate; saveDraft also checks it to decide
	 * whether to record image paths.
	 */
	private Bitmap imageBit;
	private int screenWidth = 0;
	private byte[] contentPicByte;
	private DBService dbService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		initView();
		setListener();
		httpPostService=new HttpPostService(Global.S2M_SERVER_PATH, this);
		Bundle bundle = this.getIntent().getExtras();
		// Extras containing "address" mean a new mark coming from the map. Otherwise the bundle
		// must carry a DraftMarkVO under "data", or the cast and getters fail.
		if(bundle.containsKey("address")){
			this.address = bundle.getString("address");
			this.lat = bundle.getString("lat");
			this.lng = bundle.getString("lng");
			editaddress.setText(this.address);
		}else{
			draftVO = (DraftMarkVO) bundle.getSerializable("data");
			this.address = draftVO.getAddress();
			editaddress.setText(this.address);
			this.lat = draftVO.getLat();
			this.lng = draftVO.getLng();
			editname.setText(draftVO.getName());
			editmark.setText(draftVO.getRemark());
			String type = draftVO.getSavetype();
			// Maps the stored type text to a spinner index (门店 to 0, 渠道 to 1, anything else to 2),
			// matching the entry order added in initView.
			if("门店".equals(type)){
				marktype.setSelection(0);
			}else if("渠道".equals(type)){
				marktype.setSelection(1);
			}else{
				marktype.setSelection(2);
			}
			marktype.setPrompt(draftVO.getSavetype());
			filenames = draftVO.getImagePath();
			//通过放在本地的文件名，进行获取数据，动态的加载图片
			if(filenames != null && filenames.length() > 0){
				LocalMemory memory = new LocalMemory();
				// Each stored path is decoded and appended through imageCreate; a missing file is
				// skipped after a stack trace. For example, three paths with one file deleted
				// leave two thumbnails.
				String fileNamesTmp[] = filenames.split(",");
				for(int i = 0; i < fileNamesTmp.length; i ++){
					try {
						FileInputStream fis = new FileInputStream(fileNamesTmp[i]);
						imageBit = BitmapFactory.decodeStream(fis);
						imageCreate();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reads the display width in pixels into screenWidth.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// Sets the form layout and the title bar; the bar's left and right buttons become the back
		// and save buttons wired in setListener.
		setView(R.layout.mark_map_write);
		setTitleBar(getString(R.string.title_back), getString(R.string.new_biaozhu), getString(R.string.title_save));
		titleBack = baseLayout.leftButton;
		saveBtn = baseLayout.rightButton;
		editaddress = (EditText) findViewById(R.id.mark_address);
		editname = (EditText) findViewById(R.id.mark_name);
		editmark = (EditText) findViewById(R.id.mark_remark);
		marktype=(Spinner)findViewById(R.id.mark_type);
		slayout = (ScrollView) findViewById(R.id.write_mark_slayout);
		playout = (LinearLayout) findViewById(R.id.write_mark_playout);
		photoView = (TextView) findViewById(R.id.photo_view);
		imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
		contentSpeakBtn = (ImageView) findViewById(R.id.mark_content_speak_btn);
		
		editaddress.setWidth(screenWidth/2);
		editname.setWidth(screenWidth/2);
		editmark.setWidth(screenWidth/2);
		
		// Entry order here defines the indices that onCreate selects when restoring a draft.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);               
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);                    
		adapter.add(getString(R.string.mendian));
		adapter.add(getString(R.string.qudao));
		adapter.add(getString(R.string.qita));
		marktype.setAdapter(adapter);     
		dbService = new DBService(this);
	}
	
	private void setListener(){
		titleBack.setOnClickListener(clickListener);
		saveBtn.setOnClickListener(clickListener);
		photoView.setOnClickListener(clickListener);
		contentSpeakBtn.setOnClickListener(clickListener);
	}


	/**
	 * 页面按钮的点击处理
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back offers a draft, the speak button starts recognition, save hides the keyboard
			// and submits, and the photo view opens the source chooser.
			switch (v.getId()) {
				case R.id.titleBack:
					saveDraft();
					break;
				case R.id.mark_content_speak_btn:
					speakContent();
					break;
				case R.id.titleSave:
					if (true) {
						InputMethodManager methodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						methodManager.hideSoftInputFromWindow(editname.getWindowToken(), 0);
						methodManager.hideSoftInputFromWindow(editmark.getWindowToken(), 0);
					}
					save();
					break;
				case R.id.photo_view:
					// The source chooser opens only while fewer than four photos are attached;
					// otherwise a toast reports the limit.
					int camera = bitmapList.size();
					//照相或者从相册选择最多添加四张图片
					if(camera < 4){
						new AlertDialog.Builder(MarkMapAddActivity.this).setTitle(getString(R.string.choose_img_source)).setItems(R.array.picFrom, picListener)
									.create().show();
					}else{
						BriroroToast.show(MarkMapAddActivity.this, getString(R.string.over_picture));
					}
					break;
			}
		}
	};

	/**
	 * 提交标注
	 */
	private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(MarkMapAddActivity.this, MarkMapAddActivity.this.playout,
					MarkMapAddActivity.this.slayout, getString(R.string.saving_biaozhu));
		}

		@Override
		public void onStart() {
			// Requires mounted external storage. saveImg runs first so that filenames is current
			// before the form is read and posted.
			try {
				
				String sdCardExist = Environment.getExternalStorageState();
				if(sdCardExist.equals(Environment.MEDIA_MOUNTED)){
					saveImg();
				
					// Newlines are stripped from the name and remark before they go into the
					// single-line param string.
					name =  editname.getText().toString().replace("\n", "");
					remark = editmark.getText().toString().replace("\n", "");
					type = marktype.getSelectedItem().toString();
					// Spinner text that matches none of these strings leaves savetype at its
					// previous value, which starts empty.
					if(type.equals(getString(R.string.kehu)))
						savetype = "KH";
					else if(type.equals(getString(R.string.mendian)))
						savetype = "MD";
					else if(type.equals(getString(R.string.qudao)))
						savetype = "QD";
					else if(type.equals(getString(R.string.qita)))
						savetype = "QT";
					
					// The parameter is built by string concatenation; quotes and backslashes in the
					// name and remark are escaped.
					String pathStr = "{'imei':'"+Global.getImei()+"','type':'" + savetype + "','key':'" + Global.KEY + "','name':'" + JsonUtils.escape(name) + "','remark':'" + JsonUtils.escape(remark) 
							+ "','address':'" + address + "','OLng':'" + lng + "','OLat':'" + lat + "'}";
					
					HashMap<String, String> parameter = new HashMap<String, String>();
					parameter.put("param",pathStr);
					// One FormFile per bitmap, each compressed by FileService.imageZoom. If one
					// conversion throws, that slot stays null and the loop continues with the
					// others.
					FormFile[] ffs = new FormFile[bitmapList.size()];
					for(int i = 0; i < bitmapList.size(); i ++){
						try {
							ffs[i] = new FormFile("imageFile.jpg", FileService.imageZoom(bitmapList.get(i)), "imageFile", "application/x-jpg");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The server reply is kept for onFinish; it stays unset if the storage check
					// fails or an exception is thrown before this call.
					submitResult = httpPostService.Post("service/poi/savepoi", parameter, ffs);
				} else{
					Toast.makeText(MarkMapAddActivity.this, getString(R.string.insert_sd), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			// Removes the overlay added in onPrepare.
			Briroro.getInstance().removeLoadingWin(MarkMapAddActivity.this.playout,
					MarkMapAddActivity.this.slayout);
			// 更新草稿箱，就是如果此处是草稿箱的话，提交成功后，删掉数据
			if(draftVO != null){
				DraftDBService ddb = new DraftDBService(MarkMapAddActivity.this);
				ddb.open();
				ddb.deleteMark(draftVO.getId());
				ddb.close();
			}
			System.out.println("------------提交标注返回的结果是:"+submitResult);
			dbService.open();
			try {
				if(Validate.getInstance().checkResultIsNull(submitResult, MarkMapAddActivity.this)){ //返回为true时，表示成功
					if(draftVO != null){
						DraftDBService ddb = new DraftDBService(MarkMapAddActivity.this);
						ddb.open();
						ddb.deleteMark(draftVO.getId());
						ddb.close();
					}
					// The local copy stores the spinner text as its type rather than the server
					// code, along with the image paths written by saveImg.
					MarkVO mk=new MarkVO();
					mk.setMark_type(type);
					mk.setMark_name(name);
					mk.setMark_remark(remark);
					mk.setMark_address(address);
					mk.setLat(lat);
					mk.setLog(lng);
					mk.setMark_img_path(filenames);
					dbService.saveMark(mk);
					Toast.makeText(MarkMapAddActivity.this, getString(R.string.save_sucess), Toast.LENGTH_LONG).show();
					// Finishes this screen, then broadcasts so that the draft list page closes
					// too.
					finish();
					//发广播关闭添加标注草稿的页面
					Intent intent = new Intent();
					intent.setAction("action_close_draft_page");
					sendBroadcast(intent);
				}else{
					Toast.makeText(MarkMapAddActivity.this, getString(R.string.commit_fail), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MarkMapAddActivity.this, getString(R.string.commit_fail), Toast.LENGTH_LONG).show();
			}finally{
				// Re-enables the save button that save() disabled, and closes the database
				// whatever the outcome.
				saveBtn.setClickable(true);
				dbService.close();
			}
		}

	};

	/**
	 * 选择图片来源：拍照或相册
	 */
	DialogInterface.OnClickListener picListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// Index 0 asks the camera to write to a fixed poiPicture.jpg on external storage,
			// which onActivityResult reads back; index 1 opens the gallery picker for any image
			// type.
			if(which == 0){
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/poiPicture.jpg")));
				startActivityForResult(intent, XIANGJI);
			}else if(which == 1){
				Intent intent = new Intent();
				intent.setType("image/*");//相片类型
				intent.setAction(Intent.ACTION_GET_CONTENT); 
				startActivityForResult(intent, XIANGCE);
			}
		}
	};
	
	public void save(){
		try {
			// Both name and remark must be non-empty. Disabling the button blocks a second
			// concurrent submission until onFinish re-enables it.
			if(!editname.getText().toString().equals("")&&!editmark.getText().toString().equals("")){
				saveBtn.setClickable(false);
				AsyncDataLoader asyncDataLoader = new AsyncDataLoader(asyncCallback);
				asyncDataLoader.execute();
			} else{
				Toast.makeText(this, getString(R.string.enter_content), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.save_exception), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 标注图片保存
	 */
	public void saveImg() {
		try{
			// Resets filenames so that it lists only this call's files. Each bitmap gets a random
			// UUID name under waiqintong/img, and the directory is created if it is missing.
			filenames = "";
			Bitmap imgBitmap = null;
			int length = bitmapList.size();
			for(int i = 0; i < bitmapList.size(); i ++){
				imgBitmap = bitmapList.get(i);
				UUID uuid = UUID.randomUUID();
				String jpgname = uuid.toString() + ".jpg";
				
				/*
				 * 以下代码，保存图片到SD卡中
				 * */
				String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
				path = sdcard + "/" + "waiqintong/img" + "/" + jpgname;
				String saveDir = sdcard + "/" + "waiqintong/img";
				File pathFile = new File(path);
				File dir = new File(saveDir);
				if (!pathFile.exists()){
					if (!dir.exists()) { //目录是否存在
						dir.mkdirs();
					}  
					pathFile.createNewFile();
				}
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pathFile));
				// Scales to 400x400 without keeping the aspect ratio, then writes a JPEG at
				// quality 100.
				imgBitmap = Bitmap.createScaledBitmap(imgBitmap, 400, 400, false);
				imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				// Only the last path goes without a trailing comma; two images give
				// "…/a.jpg,…/b.jpg".
				if(i == length - 1)
					filenames += path;
				else
					filenames += path + ",";
				System.out.println("-----------------------第一次图片的路径是:" + path);
				// Recycles only a scaled copy, never the bitmap that bitmapList holds.
				if(imgBitmap != bitmapList.get(i)) imgBitmap.recycle();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理相册选图、拍照及语音识别的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for all three request codes.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case XIANGCE:
				// Copies the picked content into memory in 1024-byte chunks until read returns a
				// negative count, then decodes the collected bytes.
				Uri uri = data.getData();
				try{
					ContentResolver cr = this.getContentResolver();
					InputStream is = cr.openInputStream(uri);
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
					byte[] data2 = new byte[1024];
					int length = 0;
					do
					{
						length = is.read(data2);
						if (length < 0)
						{
							break;
						}
						outputStream.write(data2, 0, length);
					} while (true);
					contentPicByte = outputStream.toByteArray();
					imageBit = BitmapUtil.BytesToBimap(contentPicByte);
					imageCreate();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case XIANGJI:
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A sample size of 8 decodes at one eighth of the width and height; for example, a
				// 3264x2448 photo becomes 408x306.
				options.inSampleSize = 8;
				imageBit = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/poiPicture.jpg",options);
				if(imageBit != null)
					imageCreate();
				else
					BriroroToast.show(this, getString(R.string.takepicture_exception));
				break;
			// The first recognition result is appended to the remark.
			case Global.VOICE_RECOGNITION_REQUEST_CODE:
				ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String content = thingsYouSaid.get(0).toString();
				// An empty first result shows a failure toast and leaves the remark unchanged.
				if(!TextUtils.isEmpty(content)){
					String oldContent = editmark.getText().toString();
					editmark.setText(oldContent + content);
				}else{
					BriroroToast.show(this, getString(R.string.recording_fail));
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 将图片动态的添加到imageLayout中，并加入图片列表
	 */
	private void imageCreate(){
		// A null bitmap only shows a toast, so bitmapList holds decoded images only. Each
		// thumbnail is shown at 80x80 pixels.
		if(imageBit!=null)  
		{  
			ImageView image = new ImageView(this);
			image.setImageBitmap(imageBit); 
			imageLayout.addView(image, new ViewGroup.LayoutParams(80, 80));
			bitmapList.add(imageBit);
		}else{
			BriroroToast.show(this, this.getString(R.string.img_analyze_fail));
		}
	}
	
	/**
	 * 调用语音进行录入
	 */
	public void speakContent(){
			//判断手机是否支持语音服务
			PackageManager pm = getPackageManager();
			// Asks the package manager whether any activity handles speech recognition; with none,
			// a toast is shown instead of launching.
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() == 0){
				BriroroToast.show(this, getString(R.string.no_voice_device));
			}else{
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Speech recognition demo");
				startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE);
			}
	}
	
	/**
	 * 通过重写键盘事件，是返回键有效
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean onKeyUp;
		// Releasing the back key goes through saveDraft and returns true, so the default back
		// handling does not also finish the screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			saveDraft() ;
			onKeyUp = true ;
		}else{
			onKeyUp = super.onKeyUp(keyCode, event);
		}
		return onKeyUp;
	}
	
	/**
	 * 暂存草稿箱
	 */
	private void saveDraft(){
		
		// With both fields empty, the screen closes without a prompt; otherwise a dialog asks
		// whether to keep a draft.
		if(editname.getText().toString().equals("") && editmark.getText().toString().equals("")){
			finish();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.tips))
			.setMessage(getString(R.string.is_savetodraft))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try{
						//保存图片
						saveImg();
						name =  editname.getText().toString();
						remark = editmark.getText().toString();
						type = marktype.getSelectedItem().toString();
						DraftMarkVO mk=new DraftMarkVO();
						mk.setSavetype(type);
						mk.setName(name);
						mk.setRemark(remark);
						mk.setAddress(address);
						mk.setLng(lng);
						mk.setLat(lat);
						// Image paths are recorded only if some image was decoded during this
						// session or while loading the draft.
						if(imageBit != null){
							mk.setImagePath(filenames);
						}
						
						// The creation time uses a month-day hour:minute pattern with no year.
						SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
					    String currentTime = df.format(new Date());
						mk.setCreatetime(currentTime);
						
						DraftDBService ddb = new DraftDBService(MarkMapAddActivity.this);
						ddb.open();
						//已有草稿则先删除，再添加新的草稿
						if(draftVO != null)
							ddb.deleteMark(draftVO.getId());
						ddb.addMark(mk);
						
						ddb.close();
						BriroroToast.show(MarkMapAddActivity.this, getString(R.string.saved_todraft));
						
						finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel discards the entries and closes the screen without saving.
					finish();
				}
			});
	
			builder.create().show();
		}
	}

}
