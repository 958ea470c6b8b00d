/*
 * Shows a client's contact people, one row per ClientsContactVO, with edit and delete buttons.
 * Delete asks for confirmation and posts the contact's server id through HttpPostService. Only
 * when Validate accepts the reply does it remove the local database row and broadcast a refresh.
 * The reply passes from the loader's onStart to onFinish through the submitResult field, which
 * every row of the adapter shares.
 */
package com.briroro.waiqintong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.CustomDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ClientsContactVO;

import java.util.HashMap;
import java.util.List;

/**
 * 客户联系人adapter类
 * 
 */
public class ClientsContactAdpter extends ArrayAdapter<ClientsContactVO> {

	private List<ClientsContactVO> data;

	private LayoutInflater mInflater;
	private Context ctx;
	private CustomDBService dbService;

	private String submitResult;
	private HttpPostService httpPostService = null;

	/**
	 * Settings.setSettings runs before the services are built; the database helper and the HTTP
	 * client pointed at Global.S2M_SERVER_PATH are made once and reused by every row's delete.
	 */
	public ClientsContactAdpter(Context context, int textViewResourceId,
			List<ClientsContactVO> objects) {
		super(context, textViewResourceId, objects);
		Settings.setSettings(context);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		data = objects;
		dbService = new CustomDBService(ctx);
		httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, ctx);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no ViewHolder is
		// cached and no earlier row's text can linger.
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.clients_contact_item, null);
		holder.linknameText = (TextView) convertView.findViewById(R.id.linkname);
		holder.emailText = (TextView) convertView.findViewById(R.id.email);
		// The office phone goes into the telphone view and the mobile number into the officetel
		// view; an empty value leaves that view's layout default text.
		holder.officetelText = (TextView) convertView.findViewById(R.id.telphone);
		holder.linkmobileText = (TextView) convertView.findViewById(R.id.officetel);
		holder.remarkText = (TextView) convertView.findViewById(R.id.remark);
		holder.btnDelete = (ImageButton) convertView
				.findViewById(R.id.customlinkman_del);
		holder.btnEdit = (ImageButton) convertView
				.findViewById(R.id.customlinkman_edit);

		final ClientsContactVO item = data.get(position);
		if (!TextUtils.isEmpty(item.getContactName())) {
			holder.linknameText.setText(item.getContactName());
		}
		if (!TextUtils.isEmpty(item.getEmail())) {
			holder.emailText.setText(item.getEmail());
		}
		if (!TextUtils.isEmpty(item.getOfficePhone())) {
			holder.officetelText.setText(item.getOfficePhone());
		}
		if (!TextUtils.isEmpty(item.getPhoneNumber())) {
			holder.linkmobileText.setText(item.getPhoneNumber());
		}
		if (!TextUtils.isEmpty(item.getRemarks())) {
			holder.remarkText.setText(item.getRemarks());
		}

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(ctx)
						.setTitle("注意")
						.setMessage(
								"确定要删除客户联系人信息吗?")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										new AsyncDataLoader(
												new AsyncDataLoader.Callback() {
													public void onPrepare() {

													}

													public void onStart() {
														// Cleared first so that a failed post leaves null
														// rather than the reply from an earlier delete.
														submitResult = null;
														try {
															// The parameter is single-quoted JSON-like text
															// built by concatenation, carrying the shared key,
															// the contact's server id and the device IMEI, and
															// is sent as the form field named param.
															String param = "{'key':'"
																	+ Global.KEY
																	+ "','linkman_id':'"
																	+ item.getServerId()
																	+ "','imei':'"
																	+ Global.getImei()
																	+ "'}";
															HashMap<String, String> localHashMap = new HashMap<String, String>();
															localHashMap.put(
																	"param",
																	param);
															// Runs in onStart; submitResult stays null
															// if the post throws, and onFinish
															// still checks it.
															submitResult = httpPostService
																	.Post(
																			"service/custom/deleteLinkman",
																			localHashMap);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													public void onFinish() {
														System.out
																.println("---------------服务器返回的内容是:"
																		+ submitResult);
														// The database is opened before validation and
														// closed in the finally block, so it is released
														// whether the check, the delete or the broadcast
														// fails.
														dbService.open();
														try {
															boolean submitFlg = Validate
																	.getInstance()
																	.checkResult(
																			submitResult,
																			ctx);
															if (submitFlg) {
																dbService.delClientsContactById(item.getServerId());

																// The fresh_page broadcast, with extra name set to
																// 1, lets any receiver listening for that action
																// reload its list; it goes out only after the local
																// row is deleted.
																Intent mIntent = new Intent(
																		"fresh_page");
																mIntent.putExtra(
																		"name",
																		1);
																ctx.sendBroadcast(mIntent);
															}
														} catch (Exception e) {
															e.printStackTrace();
															BriroroToast
																	.show(ctx,
																			"删除客户联系人时发生异常。");
														} finally {
															dbService.close();
														}

													}
												}).execute();
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();
			}
		});

		holder.btnEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Edit passes the same item to the edit screen through Windows; nothing in this
				// adapter refreshes the row afterwards.
				Windows.getInstance().goEditContactActivity(ctx, item);
			}

		});

		return convertView;
	}

	public int getCount() {
		return data.size();
	}

	public ClientsContactVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView linknameText;
		public TextView emailText;
		public TextView officetelText;
		public TextView linkmobileText;
		public TextView remarkText;
		public ImageButton btnDelete;
		public ImageButton btnEdit;
	}
}
