/*
 * Shows the installed and newest version details, downloads the update package to external storage
 * on a background thread, and opens the system installer once the download ends. downUpdate starts
 * a thread that runs downloadFile. That method does one of three things: it streams a fresh file,
 * it hands a partial file to MyThread for a ranged resume, or it goes straight to install when the
 * file already matches the server size. Worker threads reach the views only through sendMsg and
 * the handler, which read the shared fields fileSize and downLoadFileSize. Settings' upload info
 * persists an in-progress flag: "1" while downloading or after exiting mid-download, "" just
 * before install. onCreate checks it to resume automatically.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivity extends BaseActivity {
	private TextView nowVersionView;
	private TextView updateVersionView;
	private TextView updateTimeView;
	private TextView updateRemarkView;
	private TextView progressVal;
	private Button benginBtn;
	private ProgressBar progressBar;
	private int screenWidth = 0;
	private String url = null;
	private int fileSize = 0;
	AlertDialog alertDialog;
	private File files = null;
	private int downLoadFileSize ;
	/**
	 * Message codes: 0 sets the bar maximum, 1 updates bar and percentage, 2 reports missing
	 * storage, 3 clears the flag and launches the installer, 4 reports a failed download.
	 */
	Handler handler = new Handler() { // 定义一个　Handler，用于处理下载线程与UI间通讯

		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					progressBar.setMax(fileSize); // 设置进度条的最大刻度为文件的长度
					break;

				case 1:
					progressBar.setProgress(downLoadFileSize); // 设置进度条的进度

					// Widening to long before multiplying keeps bytes times 100 from overflowing
					// int on files over about 21 MB. For example, 5,000,000 of 20,000,000 bytes
					// shows 25%.
					int num = (int) ((long) downLoadFileSize * 100 / fileSize);
					progressVal.setText(num + "%");
					
					break;
				case 2:
					BriroroToast.show(UpdateActivity.this,
							getString(R.string.insert_sd));
					break;
				case 3:
					benginBtn.setEnabled(true);
					// Clearing the flag marks the download finished, so the next opening does not
					// resume again.
					Settings.setUploadInfo("");
					Intent intent = new Intent();// 打开安装界面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					
					intent.setDataAndType(Uri.fromFile(files),
							"application/vnd.android.package-archive");
					startActivity(intent);
					// Finishing here means returning from the installer does not show this screen
					// again.
					finish();
					break;
				case 4:
					BriroroToast.show(UpdateActivity.this,
							getString(R.string.download_exception));
					break;
				}
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.benginBtn:
				downUpdate();
				// Disabling the button prevents a second concurrent download; only code 3 enables
				// it again.
				benginBtn.setEnabled(false);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.update_view);
		Intent intent = getIntent();
		// A positive id cancels the notification that opened this screen; a missing extra reads as
		// 0 and nothing is cancelled.
		int path = intent.getExtras().getInt("notice_id");
		if(path > 0){
			NotificationManager mNManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNManager.cancel(path);
		}
		setTitleBar("",getString(R.string.version_title), "");
		initView();
		setListeners();
		// This must run before any download, because downloadFile names the local file from
		// updateVersionView's text.
		bundData();
		//当有编辑信息时，说明下载过程中被关闭了，重新被打开
		if(!Settings.getUploadInfo().equals("")){
			BriroroToast.show(UpdateActivity.this,
					getString(R.string.goon_download));
			benginBtn.setEnabled(false);
			downUpdate();
		}
	}

	private void setListeners() {
		benginBtn.setOnClickListener(clickListener);
	}

	private void downUpdate() {
		progressBar.setVisibility(View.VISIBLE);
		progressVal.setVisibility(View.VISIBLE);

		Thread downThread = new Thread() {
			@Override
			public void run() {
				try {
					
					downloadFile(url);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		downThread.start();
	}

	private void downloadFile(String filePath) {
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://update.example/d?appkey=YOUR_APP_KEY");

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.connect();
			is = conn.getInputStream();

			// getContentLength gives -1 when the server sends no length, and the exception thrown
			// below ends in code 4.
			fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				throw new RuntimeException(getString(R.string.unknow_size));
			}

			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			// Only the unmounted state sends code 2; any other state goes on to write the file.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_UNMOUNTED)) {
				sendMsg(2);
			} else {
				String directoryPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()+"/"+"waiqintong/version"+"/";

				File fdir = new File(directoryPath);
				if (!fdir.exists()) {
					fdir.mkdirs();
				}
				// The file is named after the server version text, so the same version always maps
				// to the same file, which is what lets a later run resume it.
				filePath = directoryPath + updateVersionView.getText().toString()
						+ ".apk";
				files = new File(filePath);
				
				if (!files.exists()) {
					files.createNewFile();
					// The flag is set before any byte is written, so an interrupted download
					// leaves "1" behind and the next opening resumes.
					Settings.setUploadInfo("1");
					
					FileOutputStream fos = new FileOutputStream(files);
					byte[] buf = new byte[1024];
					int numread = 0;
					downLoadFileSize = 0;
					sendMsg(0);
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						downLoadFileSize += numread;
						sendMsg(1);
					}
					sendMsg(3);
				} else {
					// Only this array's length is used, as the number of bytes already on disk.
					byte[] byte_size = new byte[(int) files.length()];
					//当没有编辑上传信息时，文件大小正好是下载的大小，说明下载完成，进入安装画面
					if(Settings.getUploadInfo().equals("")&&byte_size.length==fileSize){
						System.out.println(getString(R.string.download_complete));
						sendMsg(3);
					}else{
						System.out.println(getString(R.string.download_fail));
						System.out.println(getString(R.string.file_path)+filePath);
						// With 3,000,000 of 8,000,000 bytes on disk, MyThread opens its own
						// connection and appends the remaining bytes to the same file.
						new MyThread(filePath,fileSize,byte_size.length,"http://update.example/d?appkey=YOUR_APP_KEY").start();
					}
					
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure above, including an unknown size, reaches the user as code 4.
			sendMsg(4);
		}finally{
			try {
				conn.disconnect();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handler.sendMessage may be called from any thread, so this is how both download threads
	 * update the views.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * The stored version string is JSON with version_code, time and remark keys. Any exception is
	 * only printed, leaving the views as the layout set them.
	 */
	private void bundData() {
		try {
			int locationVersionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;// 获得本地应用程序的版本
			String versions = Settings.getVersionCode(); 
			String serverVersionCode = JsonUtils.getString("version_code",versions);
			String time = JsonUtils.getString("time", versions);
			String remark = JsonUtils.getString("remark", versions);
			url = "http://update.example/d?appkey=YOUR_APP_KEY";
			System.out.println("----URL是:" + url);
			nowVersionView.setText(TimeUtil.getVersionCode(locationVersionCode));
			updateVersionView.setText(serverVersionCode);
			updateTimeView.setText(time);
			updateRemarkView.setText(remark);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		nowVersionView = (TextView) findViewById(R.id.now_version_code_view);
		updateVersionView = (TextView) findViewById(R.id.update_version_code_view);
		updateTimeView = (TextView) findViewById(R.id.update_time_view);
		updateRemarkView = (TextView) findViewById(R.id.new_version_remark_view);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressVal = (TextView) findViewById(R.id.progressVal);
		benginBtn = (Button) findViewById(R.id.benginBtn);

		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Each information view gets half of the screen width.
		nowVersionView.setWidth(screenWidth / 2);
		updateVersionView.setWidth(screenWidth / 2);
		updateTimeView.setWidth(screenWidth / 2);
		updateRemarkView.setWidth(screenWidth / 2);
		progressVal.setWidth(screenWidth / 2);
		
		// Confirming sets the flag to "1" before finishing, so the next opening of this screen
		// starts downloading automatically.
		alertDialog = new AlertDialog.Builder(UpdateActivity.this)
        .setTitle(getString(R.string.wenxintishi))
        .setMessage(getString(R.string.downloading_sure_exit))
        .setPositiveButton(getString(R.string.ok),
         new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
        	 Settings.setUploadInfo("1");
        	 finish();
         }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
        
         }
        })
        .create();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			// Back is consumed here, and returning true stops the default close; the activity ends
			// only through the dialog's positive button or after install starts.
			alertDialog.show();
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}

		return flag;
	}
	
	
	
	/**
	 * 从已下载的位置继续下载版本文件
	 */
	public class MyThread extends Thread {

		private int fileSize;//下载文件的大小
		private int compeleteSize;//已经下载的文件块儿的大小
		private String urlstr;
		private String localfile;
		/**
		 * compeleteSize is the number of bytes already in localfile, and both it and fileSize come
		 * from downloadFile.
		 */
		public MyThread(String localfile,int fileSize,int compeleteSize,String urlstr) {
			this.fileSize = fileSize;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
			this.localfile = localfile;
		}

		public void run() {
			System.out.println("继续下载版本--------------");
			
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			
			try {
				URL url = new URL(urlstr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				// For example, 3,000,000 complete of 8,000,000 requests "bytes=3000000-7999999",
				// the remaining 5,000,000 bytes.
				connection.setRequestProperty("Range", "bytes="+ compeleteSize + "-" + (fileSize - 1));//设置获取的范围
				System.out.println(compeleteSize+"---"+fileSize);
				// Mode "rwd" writes content synchronously to storage, and seek places new bytes
				// right after the existing ones.
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				randomAccessFile.seek(compeleteSize);//移动到指定的位置开始写入数据		
				is = connection.getInputStream();
				
				byte[] buffer = new byte[4096];
				int length = 0;
				
				// Seeding the counter with the bytes already present makes the bar continue from
				// that point instead of zero.
				downLoadFileSize = compeleteSize;
				sendMsg(0);
				while((length = is.read(buffer)) != -1){
					randomAccessFile.write(buffer, 0, length);
					downLoadFileSize += length;
					sendMsg(1);
				}
				// Failures in this thread are only printed: no code 4 is sent and the flag stays
				// "1".
				sendMsg(3);
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				try {
					is.close();
					randomAccessFile.close();
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

}
