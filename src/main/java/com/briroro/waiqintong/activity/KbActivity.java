/*
 * Shows a knowledge-base tree from the server as a drill-down list, downloads file entries to
 * external storage and passes selected files to a mail screen for sharing. onCreate starts a
 * loader whose getJson call posts the key and IMEI, builds Node objects linked to their parents
 * and records the root; that loader's onFinish shows the root and pushes it on nodequeue. A row
 * click either pushes a folder onto that stack or starts a second loader that runs downloadfile
 * behind a progress dialog, and back pops the stack. Background steps report through the shared
 * msg field, which each loader's onFinish shows as a toast.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.KbAdapterd;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AndroidFileUtil;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 	知识库列表。
 * 
 */
public class KbActivity  extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Navigation stack of the folders shown, root first; the last entry is the folder currently
	 * listed, and back() pops it.
	 */
	private static List<Node> nodequeue;
	/**
	 * Lookup by server id for the root and for type "A" folder nodes only; file nodes are not
	 * stored here, so a click on a file finds null. Being static, it keeps entries from earlier
	 * instances of this screen.
	 */
	private static Hashtable<Integer, Node> nodes = new Hashtable<Integer, Node>(); 			// 所有节点的HashTable集合
	private HttpPostService httpPostService = null;
	private static List<String> stringName = new ArrayList<String>(); 
	private int size = 0;//这个代表大小，
	private RemoteViews view = null;
	private Notification notification = new Notification();
	private NotificationManager manager= null;
	/**
	 * Set by the progress dialog's cancel button and polled inside the download loop, which clears
	 * it and stops.
	 */
	private static boolean mark_cancel = false;
	/**
	 * Message left by getJson or downloadfile and shown as a toast by the loaders' onFinish; null
	 * or empty shows nothing.
	 */
	private String msg;
	
	private TextView path;
	private TextView name;
	private TextView id;
	private TextView parent_id;
	private TextView filesize;
	
	
	
	private LinearLayout paramLayout = null;
	private ListView listView = null;
	
	private Button titleBack;
	private Button share;  //分享按钮
	private Node rootNode;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.setSettings(this);
		setView(R.layout.kb_list_view);
		setTitleBar(getString(R.string.title_back), getString(R.string.kb_title),getString(R.string.title_share)); 
		
		initView();
		setListener();
		// The list has no adapter until this loader's onFinish finds a root node.
		new AsyncDataLoader(asyncGetData).execute();
		
	}
	
	//初始化控件
	public void initView(){
		
		listView = (ListView) this.findViewById(R.id.listviewId);
		paramLayout = (LinearLayout) this.findViewById(R.id.kb_list_view_param_layout);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH,
				KbActivity.this);
		
		titleBack = baseLayout.leftButton;
		share = baseLayout.rightButton;
		nodequeue=new ArrayList<Node>();
		
	}

	//设置监听器
	private void setListener() {
		titleBack.setOnClickListener(clickListener);
		share.setOnClickListener(clickListener);
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				back();
				break;
			case R.id.titleSave:
				selectcontact();
				break;
			default:
				break;
			}
		}
	};
	
	//  分享文件
	private void selectcontact(){
		 String selectPath = "";
		 boolean ischeck=false;
		if (KbAdapterd.isSelected != null) {

			// Keys of the adapter's selection map are row positions in the current list, so each
			// is resolved through the list's adapter.
			for (Iterator<Integer> it = KbAdapterd.isSelected.keySet().iterator(); it.hasNext();) {
				
				Integer key=it.next();
				boolean isSelected = KbAdapterd.isSelected.get(key);
				   System.out.println(key+"=========="+isSelected);
				if(isSelected){
					Node node = (Node) listView.getAdapter().getItem(key);
					String name = node.text;
					System.out.println(name);
					String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
					String Path = sdcard + "/waiqintong/download";
					 // Paths are joined with a trailing semicolon, e.g. picks a.doc and b.pdf give
					 // ".../waiqintong/download/a.doc;.../waiqintong/download/b.pdf;".
					 selectPath += Path + "/" + name + ";";
					 ischeck=true;
				}
			}
			
		}else {
			BriroroToast.show(KbActivity.this,getString(R.string.select_share));
		}
		if(ischeck){
			Windows.getInstance().goSendMailActivity(this, selectPath);
		} else {
			BriroroToast.show(KbActivity.this,getString(R.string.select_share));
		}
	}	

	//返回上一层节点
	public void back(){
		
		// With only the root on the stack, or nothing if loading failed, the screen closes instead
		// of going up.
		int size=nodequeue.size();
		if( size<=1 ){//	如果已经是根目录了，退出该页面
			this.finish();
			}else {
				// Shows the parent folder, then drops the current one: for [root, A, B] the list
				// shows A and the stack becomes [root, A].
				Node node=nodequeue.get(size-2);
				KbAdapterd kbAdapterd=new KbAdapterd(this, node);
				listView.setAdapter(kbAdapterd);
				nodequeue.remove(size-1);
			}
		
	}
	
	/**
	 *  
	 *  listview子文件节点点击事件  
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// Kept in fields because the download loader reads path and name from them later, so they
		// must be set before that loader runs.
		path = (TextView) view.findViewById(R.id.kb_path);
		name = (TextView) view.findViewById(R.id.text1);
		id = (TextView) view.findViewById(R.id.kb_id);
		parent_id = (TextView) view.findViewById(R.id.kb_parent_id);
		filesize = (TextView) view.findViewById(R.id.text2);

		Node node = this.nodes.get(Integer.valueOf(id.getText().toString()));
		if (node != null) {
			
			// Only file nodes carry a path, so a non-empty path means a download and an empty one
			// a folder to open.
			if(!path.getText().toString().equals("")){
				if (filesize.getText().toString().indexOf("Mb") <= -1) {
					filesize.getText().toString().indexOf("MB");
				}
				if(filesize.getText().toString().indexOf("Kb") <= -1){
					filesize.getText().toString().indexOf("KB");
				}
				
				new AsyncDataLoader(asyncDownLoad).execute();
			}else {
				
				// Opening a folder swaps in an adapter for that node and pushes it, so back() can
				// return one level.
				KbAdapterd kbAdapterd=new KbAdapterd(KbActivity.this, node);
				listView.setAdapter(kbAdapterd);
				listView.setOnItemClickListener(KbActivity.this);
				nodequeue.add(node);
			}
			
		}else {

			if(filesize.getText().toString().indexOf("Mb") <= -1){
				filesize.getText().toString().indexOf("MB");
			}
			if(filesize.getText().toString().indexOf("Kb") <= -1){
				filesize.getText().toString().indexOf("KB");
			}
			// A null lookup means the row is a file node, since nodes holds only the root and
			// folders.
			new AsyncDataLoader(asyncDownLoad).execute();	
		}
		
	
	}//onItemClick 方法结束
	
	
	//下载知识库文件
	ProgressDialog progressdialog = null;
	/**
	 * Downloads the URL in tv_url into waiqintong/download under the name in tv_name. Returns ""
	 * when the file is written fully, and the partial file's path after a cancel or exception so
	 * the caller deletes it; if the file already exists it is opened instead and "" comes back.
	 * Expects progressdialog to have been created by showProgressDialog.
	 */
	public String downloadfile(TextView tv_url, TextView tv_name){
		InputStream inputStream = null;
		FileOutputStream fileOut = null;
		String local_path = "";
		try {
			//根目录
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			//使用新的文件夹
			String file_path = sdcard + "/waiqintong/download";

			//下载远程路径
			URL myfileURl = null;
			HttpURLConnection conn = null;
			//替换路径中的\
			String download_url = tv_url.getText().toString().replace("\\", "");
			myfileURl = new URL(download_url);
			conn = (HttpURLConnection) myfileURl.openConnection();
			// Length in bytes; it is -1 when the server sends none.
			size = conn.getContentLength(); //得到文件的大小
			
			inputStream = conn.getInputStream();
			byte[] buf = new byte[1024];
			if(!new File(file_path).exists()){
				new File(file_path).mkdirs();
			}
			File targetFile = new File(file_path + "/" + tv_name.getText().toString());
			// Canonical paths resolve parts such as "..", so a name landing outside the download
			// folder throws, and the catch turns it into a failure message.
			String baseDir = new File(file_path).getCanonicalPath() + File.separator;
			if(!targetFile.getCanonicalPath().startsWith(baseDir)){
				throw new IOException("Invalid file name: " + tv_name.getText().toString());
			}
			// An existing file is never overwritten; it is handed to an app that opens it.
			if(!(new File(file_path + "/" + tv_name.getText().toString()).exists())){
				new File(file_path + "/" + tv_name.getText().toString()).createNewFile();
				local_path = file_path + "/" + tv_name.getText().toString();
				//用于写入文件
				File outFile = new File(file_path + "/" + tv_name.getText().toString());
				fileOut = new FileOutputStream(outFile);
				
				//用于管理更新进度条的数据
				size = size/1024; //单位K
				// Reads per progress percent: size is in KB and each read fills at most 1 KB, so
				// 512000 bytes gives 500 KB and a step of 5 reads. Under 100 KB the integer
				// division yields 0, which cur_index never equals after its increment, so the bar
				// stays still.
				int buffer_size = new Double(size/100).intValue();
				int cur_size = 0;
				int cur_index = 0;
				int len = 0;
				
				//写入文件并更新进度框
				while ((len = inputStream.read(buf)) != -1) {
				fileOut.write(buf, 0, len);

				cur_index ++ ;
				if(buffer_size == cur_index){
					progressdialog.setProgress(cur_size);
					cur_size ++;
					cur_index = 0;
				}
				
				// 取消下载时返回未完成文件的路径，以便删除
				if(mark_cancel){
					mark_cancel = false;
					return local_path;
				}
				}

				msg = getString(R.string.download_finish);
				return "";
			}else {
				startActivity(AndroidFileUtil.openFile(file_path + "/" + tv_name.getText().toString()));
				msg = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg = getString(R.string.downloading_fail);
			// local_path is still "" if the failure came before the file was created, so nothing
			// is deleted then.
			return local_path;
		}finally{
			try {
				// Runs after every return above, so the dialog closes and both streams are
				// released on success, cancel, open-existing and failure alike.
				progressdialog.cancel();
				//记得关闭这两个流
				if(fileOut != null){
					fileOut.close();
				}
				if(inputStream != null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
		return local_path;
	
	}//downloadfile结束
	
	
	
	
	/**
	 * One callback instance serves every download; local_path holds the latest downloadfile
	 * result.
	 */
	private AsyncDataLoader.Callback asyncDownLoad = new AsyncDataLoader.Callback() {

		String local_path = "";
		AlertDialog.Builder build = null;
		View view = null;
		AlertDialog alert = null;
		@Override
		public void onPrepare() {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				showProgressDialog();
			}
		}

		@Override
		public void onStart() {
			try {
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					 // Uses the path and name TextViews captured by the last onItemClick.
					 local_path = downloadfile(KbActivity.this.path,KbActivity.this.name);
					
					// A non-empty result marks an unfinished file, removed here and checked again
					// in onFinish.
					if(!(local_path.equals("")) && (new File(local_path).exists())){
						File file = new File(local_path);
						file.delete();
					}
				}else {
					msg = getString(R.string.insert_sd);
				}
			} catch (Exception e) {
				e.printStackTrace();

				msg = getString(R.string.connect_exception);
			}
			
			
		}//onStart结束

		@Override
		public void onFinish() {
			if(!(local_path.equals("")) && (new File(local_path).exists())){
				File file = new File(local_path);
				file.delete();
			}
			if(msg != null && !msg.equals("")){
				BriroroToast.show(KbActivity.this,msg);
			}
			
			// Message 1 makes myHandler redraw the current list after the download ends.
			myHandler.sendEmptyMessage(1);
		}
	};
	
	
	
	//获取服务器数据
	private AsyncDataLoader.Callback asyncGetData = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// A loading overlay in paramLayout stands in for the list until onFinish removes it.
			Briroro.getInstance().addLoadingWin(KbActivity.this, paramLayout, listView, getString(R.string.loading_data));
		}

		@Override
		public void onStart() {
			try {
				getJson();
			} catch (Exception e) {
				e.printStackTrace();
				msg = getString(R.string.connect_exception);
			}
		}

		
		
		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			// The list is shown and the root pushed as the first stack entry only if getJson found
			// a node with pId "0"; a refusal (no tree) still shows its message.
			if(rootNode != null){
				
				KbAdapterd kbAdapterd=new KbAdapterd(KbActivity.this, rootNode);
				listView.setAdapter(kbAdapterd);
				listView.setOnItemClickListener(KbActivity.this);
				nodequeue.add(rootNode);
			
			}
			if(msg != null && !msg.equals("")){
				BriroroToast.show(KbActivity.this,msg);
			}	
			
			
			
		}
		
		
		
	};
	
	
	/**
	 * 获取json数据 ，生成树
	*/
	public void getJson(){
		try {
			
			// A single-quoted JSON-like string with the app key and device IMEI, sent as the
			// "param" form field.
			String param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "'}";
			Node node = null;
			HashMap<String, String> t = new HashMap<String, String>();
			t.put("param", param);
			String getjson = httpPostService.Post("service/wiki/loadWiki", t);
			String result=JsonUtils.getString("result", getjson);
			// Only "success" builds the tree; the other known results map to messages, and an
			// unknown one leaves msg unchanged.
			if(result.toString().equals("success") && result != null){
				JSONArray jsarr = JsonUtils.getJSONArray("data", getjson);
				
				for (int i = 0; i < jsarr.length(); i++) {
					String text=JsonUtils.getString("name", (JSONObject) jsarr.get(i));
					String type=JsonUtils.getString("type", (JSONObject) jsarr.get(i));
					String id=JsonUtils.getString("id", (JSONObject) jsarr.get(i));
					String pid =JsonUtils.getString("pId", (JSONObject) jsarr.get(i));
					String filesize=JsonUtils.getString("fileData", (JSONObject) jsarr.get(i));
					// The entry with pId "0" becomes the root; if several match, the last one
					// wins.
					if(pid.equals("0")){
						rootNode = new Node(text,id);
						rootNode.setType(type);
						nodes.put(Integer.valueOf(id), rootNode);
						
					}else {
						stringName.add(text);
						if (type.equals("A")) {
							node=new Node(text, id);
							node.setType(type);
							nodes.put(Integer.valueOf(id), node);
							// Parents are looked up by pId, so a parent must come earlier in the
							// data array than its children; otherwise the add throws and the catch
							// below reports a server failure.
							node.setParent(nodes.get(Integer.valueOf(pid)));
							(nodes.get(Integer.valueOf(pid))).add(node);
						}else {
							if (type.equals("P")) {
								String path=JsonUtils.getString("path", (JSONObject) jsarr.get(i));
								node=new Node(text, id, path);
								node.setType(type);
								node.setFilesize(filesize);
								node.setParent(nodes.get(Integer.valueOf(pid)));
								(nodes.get(Integer.valueOf(pid))).add(node);
							}
						}
						
					}
				}
			}else {
				if(result.toString().equals("error")&& result!=null){
					msg = getString(R.string.searchdata_exception);
				}else {
					if (result.toString().equals("key_error") && result != null) {
						msg = getString(R.string.key_error);
					}else {
						
						if (result.toString().equals("imei_error") && result != null) {
							msg = getString(R.string.imei_not);
						} 
						
						}
					}
			}
		} catch (Exception e) {
			// Any failure in the request or parsing, such as a missing parent or a non-numeric id,
			// stops the build with one server message; nodes already added stay.
			msg = getString(R.string.fuwuqi_exception);
		}
		
	}//getJson 结束
	
	/**
	 * Created with the activity, this handler runs on the main thread and tells the current
	 * adapter to redraw its rows.
	 */
	private Handler myHandler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				((KbAdapterd) listView.getAdapter()).notifyDataSetChanged();
		}
	};
	
	
	//打开progress显示对话框
	public void showProgressDialog(){
		
		progressdialog = new ProgressDialog(this);
		progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressdialog.setTitle(getString(R.string.download));
		progressdialog.setMessage(getString(R.string.downloading) + name.getText().toString() + getString(R.string.file));
		progressdialog.setProgress(100);
		progressdialog.setIndeterminate(false);
		
		// Back cannot dismiss the dialog, so the cancel button is the only way out during a
		// download, and it raises mark_cancel for the loop in downloadfile.
		progressdialog.setCancelable(false);
		progressdialog.setButton(getString(R.string.cancel_download), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mark_cancel = true;
				progressdialog.cancel();
				
			}
		});
		progressdialog.show();
	}
	
}//整个类结束
