/*
 * Lists cached requests (CacheVO) and picks each row's icon, title and body by the service url it
 * targets: an apply, a work log or a visit plan. Each {||} in the parameter text is turned back
 * into a single quote before JsonUtils reads a field from it. The body field is Base64-decoded for
 * display.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.vo.CacheVO;

import java.util.List;

public class DraftsAdapterd extends BaseAdapter {

	private List<CacheVO> data;
	private LayoutInflater mInflater;

	private Context ctx;

	public DraftsAdapterd(Context context,List<CacheVO> data) {
		ctx = context; 
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.drafts_list_item, null);
			holder.typeImg = (ImageView) convertView
					.findViewById(R.id.drafts_icon);
			holder.type = (TextView) convertView
					.findViewById(R.id.drafts_type_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.drafts_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CacheVO item = data.get(position);
		String url = item.getUrl();
		System.out.println("url:" + url);

		// Application type codes C, F, H and Q map to their Chinese labels; any other code is
		// shown as it is, so X gives X申请信息.
		if (url.equals("service/apply/submitbaseapply")) {
			holder.typeImg.setBackgroundResource(R.drawable.apply);
			String content = JsonUtils.getString("content", item.getParam()
					.replace("{||}", "'"));
			String type = JsonUtils.getString("type", item.getParam().replace(
					"{||}", "'"));

			if (type.equals("C")) {
				type = "出差";
			} else if (type.equals("F")) {
				type = "费用";
			} else if (type.equals("H")) {
				type = "活动";
			} else if (type.equals("Q")) {
				type = "其他";
			}

			holder.type.setText(type + "申请信息");
			// The decoded bytes become text with the platform default charset.
			holder.content.setText(new String(Base64Util.decode(content)));
		} else if (url.equals("service/worklog/submitbaseworklog")) {
			holder.typeImg.setBackgroundResource(R.drawable.work_log_over_icon);
			String content = JsonUtils.getString("content", item.getParam()
					.replace("{||}", "'"));
			String type = JsonUtils.getString("type", item.getParam().replace(
					"{||}", "'"));

			// Only P and Z are mapped; any other code appears raw in front of 日志.
			if (type.equals("P")) {
				type = "计划";
			} else if (type.equals("Z")) {
				type = "总结";
			}

			holder.type.setText(type + "日志");
			holder.content.setText(new String(Base64Util.decode(content)));
		} else if (url.equals("service/visit/submitbasevisit")) {
			holder.typeImg.setBackgroundResource(R.drawable.kh_max);
			String content = JsonUtils.getString("remark", item.getParam()
					.replace("{||}", "'"));
			holder.type.setText("拜访计划");
			holder.content.setText(new String(Base64Util.decode(content)));
		}

		// A url matching none of the three branches leaves whatever a recycled row last showed.
		return convertView;
	}

	public int getCount() {
		return data.size();
	}

	public CacheVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView typeImg;
		public TextView type;
		public TextView createtime;
		public TextView content;
	}

}
