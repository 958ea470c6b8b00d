/*
 * Supplies name cards to the list page: it reads all cards from the local database and fetches
 * unread cards from a server. Each fetched card is parsed and stored, then UPDATEVIEW is posted to
 * the handler so the page reloads from the database. start runs a background thread that triggers
 * a fetch each minute, up to ten times, or until a fetch stores a card and clears flag. flag is
 * never set back to true, so after one successful fetch, later start calls on the same instance
 * stop at once.
 */
package com.briroro.waiqintong.mokexun;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.NameCardDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.vo.NamecardVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片夹页面数据.<br>
 * 
 */
public class NameCardsData {
	/**
	 * 更新页面列表.<br>
	 */
	public static final int UPDATEVIEW = 1;

	/**
	 * Receives UPDATEVIEW. The one-argument constructor creates a Handler on the calling thread
	 * that nothing here handles.
	 */
	private Handler handler;
	private NameCardDBService ncDBService;
	private HttpPostService httpPost;
	/**
	 * Keeps the polling loop in start running; shared by every thread that start launches.
	 */
	private boolean flag = true;

	public NameCardsData(Context context) {
		handler = new Handler();
		ncDBService = new NameCardDBService(context);
		String sendUrl = "http://server.example:8082/stom";
		httpPost = new HttpPostService(sendUrl, context);
	}

	public NameCardsData(Context context, Handler handler) {
		this.handler = handler;
		ncDBService = new NameCardDBService(context);
		String sendUrl = "http://server.example:8082/stom";
		httpPost = new HttpPostService(sendUrl, context);
	}

	/**
	 * 获取页面所有名片夹列表.<br>
	 * 
	 * @return 返回名片夹列表List
	 */
	public List<NamecardVO> getNameCards() {
		return getDBNameCards();
	}

	/**
	 * 从数据库中获取名片信息.<br>
	 * 
	 * @return 返回名片夹列表List
	 */
	private List<NamecardVO> getDBNameCards() {
		List<NamecardVO> list = ncDBService.findAllNameCard();
		return list;
	}

	/**
	 * 存储一个名片到数据库.<br>
	 * 
	 * @param ncVo
	 *            名片
	 */
	public void insertNameCard(NamecardVO ncVo) {
		ncDBService.insertNameCard(ncVo);
	}

	/**
	 * The response must be a JSON object with an array under "data". Each element holds a string
	 * field "data" containing another JSON object's text, which is parsed into one card. An
	 * element that fails to parse is logged and skipped, and the loop moves on to the next one.
	 */
	public void revcData(String string) {
		JSONArray jsonArr = getData(string, "data");
		if (jsonArr == null) {
			return;
		}
		for (int i = 0; i < jsonArr.length(); i++) {
			String dataStr = "";
			JSONObject joMkt;
			try {
				dataStr = jsonArr.getJSONObject(i).getString("data");
				joMkt = new JSONObject(dataStr);
				NamecardVO ncVo = encodeJson(joMkt);
				if (ncVo == null) {
					return;
				}
				// Any stored card clears flag, so the polling loop ends at its next check.
				flag = false;
				//从服务器上获取了数据就停止循环
				insertNameCard(ncVo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every field goes through getJsonValue, so a missing key gives an empty string instead of
	 * aborting the card.
	 */
	public NamecardVO encodeJson(JSONObject joMkt) {
		NamecardVO ncVo = null;

		if (joMkt == null)
			return null;

		ncVo = new NamecardVO();
		ncVo.setUid(getJsonValue(joMkt, "uid"));
		ncVo.setName(getJsonValue(joMkt, "name"));
		ncVo.setEmail(getJsonValue(joMkt, "email"));
		ncVo.setMobile1(getJsonValue(joMkt, "mobile1"));
		ncVo.setMobile2(getJsonValue(joMkt, "mobile2"));
		ncVo.setTel1(getJsonValue(joMkt, "tel1"));
		ncVo.setTel2(getJsonValue(joMkt, "tel2"));
		ncVo.setFax(getJsonValue(joMkt, "fax"));
		ncVo.setCompanyName(getJsonValue(joMkt, "companyName"));
		ncVo.setCompanyAddress(getJsonValue(joMkt, "companyAddress"));
		ncVo.setWebsite(getJsonValue(joMkt, "website"));
		ncVo.setTitle(getJsonValue(joMkt, "title"));
		return ncVo;
	}

	//暂未使用
	private void setMoniu() {
	}

	/**
	 * Returns null when the text is not a JSON object or the key is missing or not an array.
	 */
	private JSONArray getData(String jsonStr, String key) {
		JSONObject jsonObj = null;
		JSONArray jsonArr = null;
		try {
			jsonObj = new JSONObject(jsonStr);
			jsonArr = jsonObj.getJSONArray(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArr;
	}

	public String getJsonValue(JSONObject jsonObj, String key) {
		String value = "";
		try {
			value = jsonObj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// getString returns the text "null" for a JSON null, so {"fax":null} is stored as an empty
		// fax.
		if (value == null || value.equals("null")) {
			value = "";
		}
		return value;
	}

	public void startGetNameCard() {
		AsyncDataLoader ay = new AsyncDataLoader(namecardCallback);
		ay.execute();
	}

	/**
	 * result is a field of this single shared callback, so every fetch started by startGetNameCard
	 * reads and writes the same value.
	 */
	private AsyncDataLoader.Callback namecardCallback = new AsyncDataLoader.Callback() {
		String result = "";

		@Override
		public void onStart() {
			HashMap<String, String> map = new HashMap<String, String>();
			// 将id转化为字符串
			String terminalID = Settings.getTerminalServerID().toString();

			// Builds text of the form {'uid':'…','imei':'…','key':'…'} with single quotes,
			// inserting each value as-is.
			StringBuilder data = new StringBuilder();
			data.append("{").append("'uid'").append(":");
			data.append("'").append(terminalID).append("'");

			data.append(",");
			data.append("'imei':");
			data.append("'").append(Global.getImei()).append("'");

			data.append(",");
			data.append("'key':");
			data.append("'").append(Global.KEY).append("'");

			data.append("}");

			String jsonstr = data.toString();
			map.put("param", jsonstr);

			result = httpPost.Post("/service/Meldetro/meldetroGetUnReadCard",
					map);
		}

		@Override
		public void onFinish() {
			// A null or empty response skips both parsing and the UI update. A non-empty one
			// always posts UPDATEVIEW, even if no card was parsed.
			if (result != null && !result.equals("")) {
				Log.i("NameCardsData", "result:" + result);
				revcData(result);
				handler.obtainMessage(UPDATEVIEW).sendToTarget();
			}
		}

		@Override
		public void onPrepare() {

		}

	};

	public void start() {
		new Thread() {
			@Override
			public void run() {
				int count = 0;
				// At most 10 rounds with a 60000 ms sleep after each, about ten minutes in all.
				// flag is checked only after the sleep, so a success ends the loop at the next
				// round.
				while (flag && count < 10) {
					startGetNameCard();

					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
				}
			}
		}.start();
	}
	
	public NamecardVO getCardById(int currentId){
		NamecardVO ncVo = null;
		
		// Ids of zero or below return null without touching the database. A failing query also
		// yields null, and the database is closed in finally either way.
		if(currentId > 0){
			try {
				ncDBService.open();
				ncVo = ncDBService.findOneNamecard(currentId);
			} catch (Exception e) {
				e.getStackTrace();
			} finally {
				ncDBService.close();
			}
		}else{
			ncVo = null;
		}
		
		
		return ncVo;
		
		
	}
}
