/*
 * Shows approval requests (ApplyVO) as rows of the audit_list_item layout: a status line, a
 * reviewer-note section, the requester's portrait and a title chosen by request type. For each
 * bound row, getView opens the local DBService and looks up the requester as a contact by terminal
 * id. It then either shows the default header drawable or asks the shared AsyncImageLoader to
 * fetch the portrait into the row, and closes the database in a finally block. Tapping a row opens
 * the detail screen for that request.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ApplyVO;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.net.URL;
import java.util.List;

public class ApplyAdapter extends ArrayAdapter<ApplyVO> {

	private LayoutInflater mInflater;
	private Context ctx;
	private List<ApplyVO> data;
	/**
	 * Created in the constructor; opened and closed around each contact lookup in getView.
	 */
	private DBService db = null;
	/**
	 * Shared singleton loader, also used by other adapters for portraits.
	 */
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();

	class ViewHolder {
		public ImageView head, readStatus;
		public TextView typeName, createTime, content, idea, handler;
		public LinearLayout ideaLinearlayout;
	}

	public ApplyAdapter(Context context, int textViewResourceId,
			List<ApplyVO> objects) {

		super(context, textViewResourceId, objects);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		data = objects;
		db = new DBService(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.audit_list_item, null);
			holder.head = (ImageView) convertView
					.findViewById(R.id.terminal_head_icon);
			holder.readStatus = (ImageView) convertView
					.findViewById(R.id.read_status_v);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.apply_type_name);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.apply_createTime);
			holder.content = (TextView) convertView
					.findViewById(R.id.apply_content);
			holder.idea = (TextView) convertView
					.findViewById(R.id.idea_content);
			holder.handler = (TextView) convertView
					.findViewById(R.id.handler_name);
			holder.ideaLinearlayout = (LinearLayout) convertView
					.findViewById(R.id.apply_idea_linearlayout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ApplyVO item = data.get(position);

		String handleStatus = item.getHandleStatus();
		// Status "W" shows the unread marker and hides the note section. Any other status,
		// including null, counts as handled: "Y" reads as approved and anything else as rejected,
		// with the handler's name and time joined into the text.
		if ("W".equals(handleStatus)) {
			holder.readStatus.setVisibility(View.VISIBLE);
			holder.ideaLinearlayout.setVisibility(View.GONE);
			holder.handler.setText("等待审核");
		} else {
			if ("Y".equals(handleStatus)) {
				holder.handler.setText(item.getHandlerName() + "在"
						+ item.getHandletime() + "通过审核");
			} else {
				holder.handler.setText(item.getHandlerName() + "在"
						+ item.getHandletime() + "拒绝通过");
			}
			holder.readStatus.setVisibility(View.GONE);
			holder.ideaLinearlayout.setVisibility(View.VISIBLE);
			holder.idea.setText(item.getHandleContent());
		}
		// open must come before findContactByID; the finally block closes the database even when
		// the lookup or the URL construction throws.
		db.open();
		try {
			Long agree = item.getTerminalId();
			MobileTerminalVO contact = db.findContactByID(agree);

			if (contact != null) {
				String topImagePath = contact.getTopimg();
				// A null or empty portrait path and a missing contact both fall back to the
				// default header drawable.
				if ((topImagePath == null) || ("".equals(topImagePath))) {
					holder.head.setImageResource(R.drawable.header);
				} else {
					
					// The portrait URL is the fixed file-server prefix plus the stored path; the
					// terminal id is passed to the loader together with the target view.
					asyncImageLoader.loadPortrait(agree,new URL(
							"http://files.example/fserver/topimg/" + topImagePath), holder.head);
				}
			} else {
				holder.head.setImageResource(R.drawable.header);
			}
		} catch (Exception e) {
			// Any failure here, such as a malformed URL, is only printed, and the rest of the row
			// is still bound.
			e.printStackTrace();
		} finally {
			db.close();
		}

		String applyType = item.getApplyType();
		String title = "";
		String userType = item.getUserType();
		// The type codes H, C, F and Q each choose a title. A userType of "Y" gives the "my ..."
		// wording, and anything else prefixes the terminal name. An unknown type leaves the title
		// empty.
		if ("H".equals(applyType)) {
			if ("Y".equals(userType)) {
				title = "我的活动申请";
			} else {
				title = item.getTerminalName() + "的活动申请";
			}
		} else if ("C".equals(applyType)) {//出差申请
			if ("Y".equals(userType)) {
				title = "我的出差申请";
			} else {
				title = item.getTerminalName() + "的出差申请";
			}
		} else if ("F".equals(applyType)) {//费用申请
			if ("Y".equals(userType)) {
				title = "我的费用申请";
			} else {
				title = item.getTerminalName() + "的费用申请";
			}
		} else if ("Q".equals(applyType)) {//其他申请
			if ("Y".equals(userType)) {
				title = "我的其他申请";
			} else {
				title = item.getTerminalName() + "的其他申请";
			}
		}
		holder.typeName.setText(title);
		holder.createTime.setText(item.getCreatetime());
		holder.content.setText(item.getContent());
		// The captured item is final, so the detail screen gets the request bound at this
		// position.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Windows.getInstance().goApplyDetaliActivity(ctx, item);
			}
		});

		convertView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so it is not treated as
				// handled here.
				return false;
			}
		});
		return convertView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ApplyVO getItem(int arg0) {

		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
