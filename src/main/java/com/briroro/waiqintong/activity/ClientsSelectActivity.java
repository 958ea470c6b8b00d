/*
 * Shows the local client list so the user can tick the clients for a visit plan, then either
 * submits the plan to the server or saves it as a draft. The screen starts from either a new
 * plan's content and times or a saved DraftVisitVO. Loading, refresh and submit each run through
 * AsyncDataLoader, whose onPrepare, onStart and onFinish steps share the data list, selectid and
 * submitResult fields. Ticks live in the static SelectClientsAdapter.isSelected map, and
 * selectClients turns them into selectid and selectname before a submit or a draft save. A
 * successful submit stores the visit and its client marks locally; a failed one stores the request
 * in the cache table.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.SelectClientsAdapter;
import com.briroro.waiqintong.db.CustomDBService;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.db.DraftDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.SideBar;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.CacheVO;
import com.briroro.waiqintong.vo.ClientsContactVO;
import com.briroro.waiqintong.vo.ClientsVO;
import com.briroro.waiqintong.vo.DraftVisitVO;
import com.briroro.waiqintong.vo.VisitMarkVO;
import com.briroro.waiqintong.vo.VisitVO;
import com.briroro.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientsSelectActivity extends BaseActivity{

	/**
	 * Rebuilt after every load or refresh, so ticks in isSelected always refer to positions in the
	 * current data list.
	 */
	private SelectClientsAdapter adapter;
	private MyListView listView;
	private Button back;
	private Button send;
	private EditText contact_search;
	private RelativeLayout paramLayout;
	/**
	 * The clients on screen; filled by the list loader or by getJsonAddModel, and indexed by the
	 * keys of SelectClientsAdapter.isSelected in selectClients.
	 */
	private List<ClientsVO> data;
	private DBService dbService;
	private HttpPostService httpPostService = null;
	private CustomDBService customDB;
	private String submitResult;
	private DraftVisitVO draftVO;
	
	private String starttime;
	private String endtime;
	private String content;
	/**
	 * Comma-separated server ids of the chosen clients; it ends in a comma while the list loads
	 * and has the last comma cut off just before a submit.
	 */
	private String selectid = "";
	/**
	 * Client names in the same order as selectid, so the submit step pairs them by index.
	 */
	private String selectname = "";
	/**
	 * Search text from the search box; empty means the list query gets no text filter.
	 */
	private String params = "";
	/**
	 * Area filter for the list query and the refresh request; set from Settings in onResume and
	 * cleared to null when the search text changes.
	 */
	private Long areaId = null;
    private ProgressDialog dialog;

	private SideBar indexBar;
	/**
	 * Keys under which the refresh response groups its clients: 26 letters and 10 digits, 36 in
	 * all.
	 */
	private String[] py = new String[] { 
							"A", "B", "C", "D", "E", "F", "G", "H", "I",
							"J", "K", "L", "M", "N", "O", "P", "Q", "R",
							"S", "T", "U", "V", "W", "X", "Y", "Z","0","1","2","3","4","5","6","7","8","9"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Settings is set up before super.onCreate, ahead of everything that reads it.
		Settings.setSettings(this);
		super.onCreate(savedInstanceState);
		Bundle bun = getIntent().getExtras();
		if(bun.containsKey("content")){
			// The remark is kept Base64-encoded from here on. Base64 output has no single quotes,
			// so the remark cannot break the quoted param string built in submitVisitCallback.
			content = Base64Util.encode(bun.getString("content").getBytes());
			starttime = bun.getString("starttime");
			endtime = bun.getString("endtime");
		}else{
			// Without "content", the extras must carry a DraftVisitVO under "data"; a missing one
			// fails on the next line.
			draftVO = (DraftVisitVO) bun.getSerializable("data");
			content = Base64Util.encode(draftVO.getRemark().getBytes());
			starttime = draftVO.getStarttime();
			endtime = draftVO.getEndtime();
			System.out.println(draftVO.getSelectid());
			// Drafts keep the ids with the trailing comma that selectClients leaves, so this gives
			// "a,b,,". The loader's "id," match still works, and the count comes out right because
			// split drops the trailing empty strings, so "12,34,," gives 2.
			if(draftVO.getSelectid().length()>0){
				selectid = draftVO.getSelectid()+",";
				String[] array = selectid.split(",");
				setTitleBar(
			    		getString(R.string.title_back),
			    		getString(R.string.select_client)+"("+array.length+")",
			    		getString(R.string.title_save)
			    	);
			}
		}
		
		// Screen width and height go into Global before the layout is set.
		setSize();
		setView(R.layout.clients_list_view);
		setTitleBar(
			getString(R.string.title_back),
			getString(R.string.select_visitclient),
	    	getString(R.string.title_save)
	    );
		
		initView();
		setListeners();
		
		dbService = new DBService(this);
		customDB = new CustomDBService(this);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The area filter and the list reload run on every resume, so a search typed earlier is
		// filtered by area again when the screen comes back.
		areaId = Settings.getAreaId();
		AsyncDataLoader loader = new AsyncDataLoader(getclientsasyncCallback);
		loader.execute();
	}
	
	private void initView(){
		back = baseLayout.leftButton;
		send = baseLayout.rightButton;
		contact_search = (EditText) findViewById(R.id.contact_search);
		listView = (MyListView) findViewById(R.id.client_list);
		paramLayout = (RelativeLayout) findViewById(R.id.clients_list_view_param_layout);

	}
	
	private void setListeners(){
		back.setOnClickListener(clickListener);
		send.setOnClickListener(clickListener);
 		listView.setOnItemClickListener(clientsItemOnclickListener);
 		
 		// Pull-to-refresh downloads the clients again from the server instead of reading the local
 		// table.
 		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				AsyncDataLoader loader = new AsyncDataLoader(asyncRefresh);
				loader.execute();
			}
		});
 		
 		contact_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing areaId means the search query gets a null area.
				areaId = null;
				params = contact_search.getText().toString().trim();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts a new reload, so fast typing can start several loaders one
				// after another.
				new AsyncDataLoader(getclientsasyncCallback).execute();
			}
		});
	}
	
	private AsyncDataLoader.Callback getclientsasyncCallback = new AsyncDataLoader.Callback(){
    	@Override
		public void onPrepare() {
			// Covers the list with a loading view until onFinish removes it.
			Briroro.getInstance().addLoadingWin(ClientsSelectActivity.this, paramLayout, listView, getString(R.string.loading_data));
		}

		@Override
		public void onStart() {
			try{
				dbService.open();
				// The cursor columns are read by position below, 0 to 9, so their order must match
				// what findClientsList selects.
				Cursor c = dbService.findClientsList(params,areaId);
				data = new ArrayList<ClientsVO>();
	            // moveToNext on a new cursor puts it on the first row; an empty cursor skips the
	            // loop and leaves data empty.
	            if (c.moveToNext()&&c.getCount()>0) {
	            	do{
	            		ClientsVO vo = new ClientsVO();
	            		vo.setId(c.getLong(0));
	            		vo.setName(c.getString(1));
	            		vo.setFixedTelephone(c.getString(2));
	            		vo.setWebsite(c.getString(3));
	            		vo.setAddress(c.getString(4));
	            		vo.setEmail(c.getString(5));
	            		vo.setCreatetime(c.getString(6));
	            		vo.setNamePy(c.getString(7));
	            		vo.setTelphone(c.getString(8));
	            		vo.setServerId(c.getLong(9));
	            		// The server id is matched between commas so that id 3 is not
	            		// taken as selected when selectid holds "13,". This relies on selectid
	            		// always ending in a comma while the list loads.
	            		if((","+selectid).contains(","+c.getLong(9)+",")){
	            			vo.setSelected(true);
	            		}
	            		data.add(vo);
	            	}while(c.moveToNext());
				}
	            if(c!=null){
            		c.close();
            	}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The database is closed even when reading throws, and data then holds whatever
				// rows were read before the failure.
				dbService.close();
			}
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			// A new adapter is built on every load, so the ticks shown come from the isSelected
			// flags of the fresh VOs.
			adapter = new SelectClientsAdapter(ClientsSelectActivity.this, R.layout.clients_select_list_view, data);
			listView.setAdapter(adapter);
			
	        // The side index is looked up here, after the first load; onDestroy relies on it being
	        // null until then.
	        indexBar = (SideBar) findViewById(R.id.sideBar);
	        indexBar.setAdapter(adapter, listView);
	        listView.setFastScrollEnabled(true);
		}
    };
    
    private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// Global.IS_GET_CONTACT stays false while the local client tables are being replaced,
			// and the finally block sets it back to true.
			Global.IS_GET_CONTACT = false;
            dialog = ProgressDialog.show(ClientsSelectActivity.this,"", getString(R.string.loading_data), false, false);
		}

		@Override
		public void onStart() {
			dbService.open();
			customDB.open();
			try {
				//先删除本地客户
				dbService.delClientsList(areaId);
				customDB.delClientsContactList(areaId);
				dbService.delCustomVisitList();
				// Fills data again from the server and writes each client and contact back to the
				// database.
				getJsonAddModel();
			} catch (JSONException e) {
				e.printStackTrace();
				Global.IS_GET_CONTACT = true;
			}finally{
				dbService.close();
				customDB.close();
				Global.IS_GET_CONTACT = true;
			}
		}
		@Override
		public void onFinish() {
			dialog.dismiss();
			// This uses the same row layout as the initial load.
			adapter = new SelectClientsAdapter(ClientsSelectActivity.this, R.layout.clients_select_list_view, data);
			listView.setAdapter(adapter);
			indexBar.setAdapter(adapter, listView);
			listView.onRefreshComplete();
		}
	};
	/**
	 * The item id, cast to int, is the key that selectClients later uses as an index into data.
	 */
	AdapterView.OnItemClickListener clientsItemOnclickListener = new
	AdapterView.OnItemClickListener() {  
		
		@Override
	    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {  
			System.out.println("--------------执行了onclick事件----------------");
			// The row view's tag must be the adapter's ViewHolder; the click toggles its checkbox
			// directly.
			SelectClientsAdapter.ViewHolder vholder = (SelectClientsAdapter.ViewHolder) view.getTag();
			//改变CheckBox的状态
			vholder.checkClientsBtn.toggle();
			//将CheckBox的选中状况记录下来
			SelectClientsAdapter.isSelected.put((int) id, vholder.checkClientsBtn.isChecked());
			
			//统计选中的条目数
			Iterator<Integer> keys = SelectClientsAdapter.isSelected.keySet().iterator(); 
			// Counts only true entries, so a client ticked and then unticked stays in the map but
			// is not counted.
			int count = 0;
			while (keys.hasNext()) { 
				Integer key = keys.next(); 
				boolean isSelected = SelectClientsAdapter.isSelected.get(key);
				if(isSelected){
					count++;
				}
			}
			System.out.println("------------------------选中的数据总量是:"+count);
			// The title shows the new total after every click, e.g. three ticked rows give
			// select_client followed by "(3)".
			setTitleBar(
				getString(R.string.title_back),
	    		getString(R.string.select_client)+"("+count+")",
	    		"保存"
	    	);
	    }  
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The title bar's left and right buttons carry the ids titleBack and titleSave.
			switch(v.getId())
			{
				case R.id.titleBack:
					// Back asks whether to save a draft instead of leaving at once.
					saveDraft();
					break;
				case R.id.titleSave:
					selectClients(true);
					break;
			}
		}
	};
	
	private AsyncDataLoader.Callback submitVisitCallback = new AsyncDataLoader.Callback(){
		// Kept between onStart and onFinish so a failed submit can be cached with the same request
		// body and url.
		String param;
		String url;
		String cacheContent;
    	@Override
		public void onPrepare() {
			Briroro.getInstance().addLoadingWin(ClientsSelectActivity.this, paramLayout, listView, getString(R.string.saving_visitplan));
		}
    	
		@Override
		public void onStart() {
			//提交客户拜访日志
			param = "{'key':'"+Global.KEY+"','imei':'"+Global.getImei()+"','starttime':'"+starttime+"','endtime':'"+endtime+"','customIds':'"+selectid+"','remark':'"+content+"'}";
			System.out.println("param="+param);
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("param", param);
			System.out.println(parameter.toString());
			url = "service/visit/submitbasevisit";
			// Runs off the main thread; the reply is read in onFinish through the shared
			// submitResult field.
			submitResult = httpPostService.Post(url, parameter);
		}

		@Override
		public void onFinish() {
			Briroro.getInstance().removeLoadingWin(paramLayout, listView);
			System.out.println("------------------服务器提交的数据是:"+submitResult);
			dbService.open();
			try{
				// checkResult decides whether the server accepted the plan; false leads to the
				// cache branch below.
				boolean submitFlg = Validate.getInstance().checkResult(submitResult,ClientsSelectActivity.this);
				System.out.println("-------------------------返回的结果是:"+submitFlg);
				if(submitFlg){//如果提交数据成功，删除草稿
					// A plan opened from a draft removes that draft once the server has it.
					if(draftVO!=null){
						DraftDBService db = new DraftDBService(ClientsSelectActivity.this);
						db.open();
						db.deleteVisit(draftVO.getId());
						db.close();
					}
			    	JSONObject jsonObj = JsonUtils.getJSONObject("data", submitResult);
					String createtime = JsonUtils.getString("createtime", jsonObj);
					String handlerName = JsonUtils.getString("handlerName", jsonObj);
					// The server's visit id links the saved visit to each mark saved below.
					Long serverId = JsonUtils.getLong("id", jsonObj);
		    		VisitVO visitVo = new VisitVO();
		    		visitVo.setContent(content);
		    		visitVo.setCreateTime(createtime);
		    		visitVo.setHandlerName(handlerName);
		    		visitVo.setOverTime(endtime);
		    		visitVo.setServerID(serverId);
		    		visitVo.setStartTime(starttime);
		    		// The visit is stored as status "0" and type "1".
		    		visitVo.setStatus("0");
		    		visitVo.setCreateUser("本机新建");
		    		visitVo.setType("1");
		    		dbService.saveVisit(visitVo);
				    
		    		// Ids and names are split the same way and paired by index, so "12,34" with
		    		// "Ann,Bob" gives marks (12, Ann) and (34, Bob).
		    		String[] customArray = selectid.split(",");
		    		String[] nameArray = selectname.split(",");
			    	for(int i=0;i<customArray.length;i++){
			    		// Long.valueOf throws on a non-number; the catch below then caches the
			    		// request.
			    		Long customId = Long.valueOf(customArray[i]);
			    		VisitMarkVO mark = new VisitMarkVO();
				    	mark.setCustomId(customId);
				    	mark.setCustomName(nameArray[i]);
				    	mark.setSignInTime("");
					    mark.setSignOutTime("");
					    mark.setVisitID(serverId);
					    dbService.saveVisitMark(mark);
			    	}
				}else{
					//提交失败
					Toast.makeText(ClientsSelectActivity.this, getString(R.string.date_savetocache), Toast.LENGTH_LONG).show();
		    	    // The cached body holds the plan fields as a quoted string, and single quotes
		    	    // are swapped for "{||}" in both strings before they are saved.
		    	    cacheContent = "{'setContent':'"+content+"','setOverTime':'"+endtime+"','setStartTime':'"+starttime+"','selectid':'"+selectid+"','selectname':'"+selectname+"'}";
			        CacheVO vo = new CacheVO(param.replace("'","{||}"),url,cacheContent.replace("'","{||}"));
			        dbService.saveCache(vo);
				}
				dbService.close();
			}catch(Exception e){
				e.printStackTrace();
				// Any exception in the success path is handled as a failed submit, so the plan is
				// cached instead of lost.
				Toast.makeText(ClientsSelectActivity.this, getString(R.string.date_savetocache), Toast.LENGTH_LONG).show();
				cacheContent = "{'setContent':'"+content+"','setOverTime':'"+endtime+"','setStartTime':'"+starttime+"','selectid':'"+selectid+"','selectname':'"+selectname+"'}";
		        CacheVO vo = new CacheVO(param.replace("'","{||}"),url,cacheContent.replace("'","{||}"));
		        dbService.saveCache(vo);
			}finally{
				try{
					dbService.close();
				}catch(Exception e){}
			}
		    
			// The screen closes whether the submit worked or was cached; the two broadcasts ask
			// the draft and visit screens to close too.
			finish();
			Intent mIntent = new Intent();
			mIntent.setAction("action_close_draft_page");
			sendBroadcast(mIntent);
			
			Intent intent = new Intent();
			intent.setAction("action_close_visit_page");
			sendBroadcast(intent);
		}
    };
	
	/**
	 * Downloads the clients of areaId newer than the last stored server id, saves them and their
	 * contacts, and replaces data with the new list.
	 */
	public void getJsonAddModel() throws JSONException{
		String param = "{'key':'"+Global.KEY+"','imei':'"+Global.getImei()+"','area_id':'"+areaId+"','lastId':'"+customDB.getLastServerId(areaId)+"'}";
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("param", param);
		submitResult = httpPostService.Post("service/custom/findcustombyarea", parameter);
		// When the check fails, data keeps its old contents, so the refresh shows the same list as
		// before.
		if(Validate.getInstance().checkThrough(submitResult,this)){
			System.out.println("返回客户 "+submitResult);
			data = new ArrayList<ClientsVO>();
			JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
			for(int i = 0; i < py.length; i++){
            	// dataObj.get throws when a key is missing, and the catch covers only that key, so
            	// an absent letter just skips its group.
            	try {
					if(dataObj.get(py[i])!=null){
						JSONArray arr = dataObj.getJSONArray(py[i]);
						for(int j = 0; j < arr.length(); j++){
							ClientsVO vo = new ClientsVO();
							
							vo.setAreaId(areaId);
			    			vo.setName(JsonUtils.getString("name", (JSONObject)arr.get(j)));
			    			vo.setFixedTelephone(JsonUtils.getString("faxphone", (JSONObject)arr.get(j)));
			    			vo.setWebsite(JsonUtils.getString("uri", (JSONObject)arr.get(j)));
			    			vo.setAddress(JsonUtils.getString("address", (JSONObject)arr.get(j)));
			    			vo.setEmail(JsonUtils.getString("email", (JSONObject)arr.get(j)));
			    			vo.setCreatetime(JsonUtils.getString("createtime", (JSONObject)arr.get(j)));
			    			vo.setNamePy(JsonUtils.getString("namePinyin", (JSONObject)arr.get(j)));
			    			vo.setServerId(JsonUtils.getLong("customId", (JSONObject)arr.get(j)));
			    			vo.setTelphone(JsonUtils.getString("telphone", (JSONObject)arr.get(j)));
			    			
			    			//取出客户的联系人
							JSONArray contactList = JsonUtils.getJSONArray("linkmanList", arr.get(j).toString());
							for(int k=0;k<contactList.length();k++){
								ClientsContactVO contact = new ClientsContactVO();
								contact.setContactName(JsonUtils.getString("linkname", (JSONObject)contactList.get(k)));
								contact.setPhoneNumber(JsonUtils.getString("linkmobile", (JSONObject)contactList.get(k)));
								contact.setOfficePhone(JsonUtils.getString("officetel", (JSONObject)contactList.get(k)));
								contact.setEmail(JsonUtils.getString("email", (JSONObject)contactList.get(k)));
								contact.setRemarks(JsonUtils.getString("remark", (JSONObject)contactList.get(k)));
								contact.setClientsId(vo.getServerId());
								contact.setServerId(JsonUtils.getLong("id", (JSONObject)contactList.get(k)));
								contact.setAreaId(areaId);
								customDB.saveClientsContact(contact);
							}
							data.add(vo);
							System.out.println(vo.getName());
							// Each client is saved as it is parsed, so an exception partway
							// through one group keeps the clients already saved.
							customDB.saveClients(vo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * With submit false this only fills selectid and selectname, keeping their trailing commas;
	 * with true it also trims them and submits.
	 */
	private void selectClients(boolean submit){
		// Rebuilt from the checkbox map alone, where a draft's clients start checked.
		selectid = "";
		selectname = "";
		Iterator<Integer> keys = SelectClientsAdapter.isSelected.keySet().iterator(); 
		boolean ischeck = false;
		while (keys.hasNext()) { 
			Integer key = keys.next(); 
			System.out.println(key);
			boolean isSelected = SelectClientsAdapter.isSelected.get(key);
			if(isSelected){
				// The map key is used as a position in data, so the map has to match the list
				// built by the latest load.
				ClientsVO vo = data.get(key);
				// Ids and names are appended with a trailing comma, so both lists always have the
				// same number of entries.
				selectid += vo.getServerId()+",";
				selectname += vo.getName()+",";
				// ischeck is true only if at least one entry in the map is ticked.
				ischeck = true;
			}
		}
		
		if(submit){
			if(ischeck){
				System.out.println("---------选择的ID是:"+selectid);
				// Cuts off only the last trailing comma, so "12,34," becomes "12,34".
				selectid = selectid.substring(0, selectid.lastIndexOf(","));
				selectname = selectname.substring(0, selectname.lastIndexOf(","));
				//提交客户拜访日志
				new AsyncDataLoader(submitVisitCallback).execute();
			}else{
				// Nothing is sent when no client is ticked; the user gets a hint toast.
				BriroroToast.show(this, getString(R.string.select_your_visitclient));
			}
		}
		
	}

	private void setSize(){
    	DisplayMetrics dm = new DisplayMetrics(); 
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// Raw pixel sizes of the default display, not density-independent units.
    	int nowWidth = dm.widthPixels;          // 屏幕宽度（像素） 
    	int nowHeigth = dm.heightPixels;        // 屏幕高度（像素）
    	
    	Global.Resolution_Width = nowWidth;
    	Global.Resolution_Height = nowHeigth;
    }
	
	@Override 
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
		boolean ret;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        { 
			saveDraft();
			ret = true;
        }else{ 
        	// Every other key goes to the normal handler.
        	ret = super.onKeyUp(keyCode, event); 
        }
        return ret; 
    } 
	private void saveDraft(){
		// The dialog offers two ways out: OK saves a draft and closes, Cancel closes without
		// saving.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.tips))
        .setMessage(getString(R.string.saved_todraft))
        .setPositiveButton(getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try{
                    	selectid = "";
                    	// Fills selectid from the ticks without submitting, so the draft keeps the
                    	// trailing comma that onCreate expects.
                    	selectClients(false);
                    	
                    	DraftVisitVO vo = new DraftVisitVO();
                    	vo.setStarttime(starttime);
                    	vo.setEndtime(endtime);
                    	// The remark is decoded back to plain text because onCreate encodes a
                    	// draft's remark again when the draft is opened.
                    	vo.setRemark(new String(Base64Util.decode(content)));
                    	vo.setSelectid(selectid);
                    	// The draft time is stored as month-day and hours:minutes, with no year.
                    	SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("MM-dd HH:mm");       
                    	String   date   =   sDateFormat.format(new  Date());  
                    	vo.setCreatetime(date);
                    	
                    	DraftDBService db = new DraftDBService(ClientsSelectActivity.this);
                    	db.open();
                    	// Reopening a draft and saving it again replaces the old row instead of
                    	// adding a second one.
                    	if(draftVO!=null){
                    		db.deleteVisit(draftVO.getId());
                    	}
                    	db.addVisit(vo);
                    	db.close();
                    	
                    	BriroroToast.show(ClientsSelectActivity.this, getString(R.string.saved_todraft));
                    	
                    	//发送广播 
            		    finish();
            		    Intent intent = new Intent();
            		    intent.setAction("action_close_visit_page");
            		    sendBroadcast(intent);
                    }catch(Exception e){
                    	// A failure leaves the screen open and shows no message.
                    	e.printStackTrace();
                    }
            }
        })
        .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Cancel closes the screen without saving a draft.
            	finish();
            }
        });
        builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// indexBar is only set once the client list has finished loading
		if(indexBar!=null){
			indexBar.destroy();
		}
		super.onDestroy();
	}
}
