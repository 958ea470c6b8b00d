/*
 * Backs a list of work-log review messages. Each row shows the sender's portrait and name from the
 * local database, a title built from the log type and message type, the decoded log content and,
 * once reviewed, the decoded review with the reviewer's name and time. Long-pressing either text
 * stores it in the shared message field and opens a dialog whose copyListener puts that text on
 * the clipboard. Tapping an unreviewed row opens the review screen for its server id. The database
 * is opened and closed around each getView call.
 */
package com.briroro.waiqintong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.MobileTerminalVO;
import com.briroro.waiqintong.vo.WorkLogVO;

import java.net.URL;
import java.util.List;

public class WorklogMessageAdapter extends ArrayAdapter<WorkLogVO> {
	private LayoutInflater mInflater;
	private DBService db = null;
	/**
	 * One shared loader instance is used for every row's portrait.
	 */
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
	private Context ctx = null;
	/**
	 * Holds the text from the most recent long press. It is written just before the dialog opens
	 * and read by copyListener.
	 */
	private String message;
	private List<WorkLogVO> data;

	public WorklogMessageAdapter(Context context, int textViewResourceId, List<WorkLogVO> data) {
		super(context, textViewResourceId, data);
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.ctx = context;
		db = new DBService(context);
	}

	public int getCount() {
		return data.size();
	}

	public WorkLogVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView userHead;
		public ImageView readStatus;
		public LinearLayout handleContentLayout;
		public TextView typeNameView;
		public TextView messageTime;
		public TextView worklogMsgContent;
		public TextView handleContentView;
		public TextView handleNameView;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView为null的时候初始化convertView。
		db.open();
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.worklog_message_list_item, null);
				holder.userHead = (ImageView) convertView.findViewById(R.id.terminal_head_icon);
				holder.readStatus = (ImageView) convertView.findViewById(R.id.read_status_v);
				holder.typeNameView = (TextView) convertView.findViewById(R.id.worklog_msg_type_name);
				holder.messageTime = (TextView) convertView.findViewById(R.id.worklog_msg_createTime);
				holder.worklogMsgContent = (TextView) convertView.findViewById(R.id.worklog_msg_content);
				holder.handleContentLayout = (LinearLayout) convertView.findViewById(R.id.worklog_msg_linearlayout);
				holder.handleContentView = (TextView) convertView.findViewById(R.id.worklog_msg_handlecontent);
				holder.handleNameView = (TextView) convertView.findViewById(R.id.handler_name);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WorkLogVO item = data.get(position);
			// 判断合法的信息
			String viewStatus = item.getViewStatus();
			// Only rows whose view status is "V" are filled in.
			if ("V".equals(viewStatus)) {
				Long terminalID = item.getUserId();
				// With no matching contact, the default portrait is shown and the title starts
				// without a sender name.
				MobileTerminalVO terminal = db.findContactByID(terminalID);
				StringBuffer typeTitle = new StringBuffer();
				if (terminal != null) {
					String topImg = terminal.getTopimg();
					// A non-empty topimg file name is appended to the portrait path and loaded
					// asynchronously into the holder's image, keyed by terminal id.
					if (topImg != null && !"".equals(topImg)) {
						asyncImageLoader.loadPortrait(terminalID, new URL("http://files.example/wqt_fserver/topimg/" + topImg), holder.userHead);
					} else {
						holder.userHead.setImageResource(R.drawable.header);
					}
					typeTitle.append(terminal.getTerminal_name()).append("的");
				} else {
					holder.userHead.setImageResource(R.drawable.header);
				}

				// Type "P" reads as a plan and anything else as a summary. Message type
				// "WORKLOG_REQ" reads as awaiting review and anything else as already reviewed.
				if ("P".equals(item.getType())) {
					if ("WORKLOG_REQ".equals(item.getMsgType())) {
						typeTitle.append("工作计划待您批阅");
					} else {
						typeTitle.append("工作计划已经批阅");
					}

				} else {
					if ("WORKLOG_REQ".equals(item.getMsgType())) {
						typeTitle.append("工作总结待您批阅");
					} else {
						typeTitle.append("工作总结已经批阅");
					}
				}
				holder.typeNameView.setText(typeTitle.toString());
				// 判断是否阅读过
				StringBuffer handeContent = new StringBuffer();
				// A null handleContent means the log has not been reviewed yet, so the unread
				// marker shows and the review block is hidden.
				if (item.getHandleContent() == null) {
					holder.readStatus.setVisibility(View.VISIBLE);
					holder.handleContentLayout.setVisibility(View.GONE);
					handeContent.append("等待批阅,").append("点击内容进入批阅");
					holder.handleNameView.setText(handeContent.toString());
				} else {
					holder.readStatus.setVisibility(View.GONE);
					holder.handleContentLayout.setVisibility(View.VISIBLE);
					holder.handleContentView.setText(new String(Base64Util.decode(item.getHandleContent())));
					handeContent.append(item.getHandlerName()).append("在");
					handeContent.append(item.getHandletime()).append("批阅");
					holder.handleNameView.setText(handeContent.toString());
					holder.handleContentView.setOnLongClickListener(new View.OnLongClickListener() {

						public boolean onLongClick(View v) {
							message = new String(Base64Util.decode(item.getHandleContent()));
							// Any item chosen from R.array.copyFrom runs copyListener, which
							// copies message whatever the index.
							new AlertDialog.Builder(ctx).setTitle("操作选项").setItems(R.array.copyFrom, copyListener).create()
									.show();
							return false;
						}

					});
				}

				// Shows only the part after the first space. A createtime of the form "D T"
				// displays "T", and a value with no space throws, which the catch prints.
				holder.messageTime.setText(item.getCreatetime().split(" ")[1]);

				holder.worklogMsgContent.setText(new String(Base64Util.decode(item.getContent())));
				holder.worklogMsgContent.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						message = new String(Base64Util.decode(item.getContent()));
						new AlertDialog.Builder(ctx).setTitle("操作选项").setItems(R.array.copyFrom, copyListener).create()
								.show();
						return false;
					}
				});
				// 添加点击事件
				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// The tap is checked against handleContent at click time, so reviewed rows
						// ignore taps.
						if (item.getHandleContent() == null) {
							Windows.getInstance().goHandleWorklogActivity(ctx, item.getServerId());
						}
					}
				});
			}
		} catch (Exception e) {
			// Any error, including a failed URL or lookup, is printed and the row is returned as
			// far as it was bound.
			e.printStackTrace();

		} finally {
			db.close();
		}
		return convertView;
	}

	DialogInterface.OnClickListener copyListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// 复制文本到剪贴板
			ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies whatever message holds at the time of the choice, which is the text of the
			// last long-pressed view.
			clip.setText(message);
			System.out.println("复制了什么:" + message);
			BriroroToast.show(ctx, "文本已复制到剪贴板");
		}
	};

}
