package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.vo.DraftApplyVO;
import com.briroro.waiqintong.vo.DraftMarkVO;
import com.briroro.waiqintong.vo.DraftVisitVO;

import java.util.List;

/**
 * Rows of one kind of local draft (DraftMarkVO, DraftApplyVO or DraftVisitVO), each showing a
 * heading, the draft text and the time it was saved.
 */
public class DraftAdapter<T> extends BaseAdapter {

	private List<T> data;
	private LayoutInflater mInflater;

	public DraftAdapter(Context context, List<T> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.draft_detail_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.main);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		T item = data.get(position);
		if (item instanceof DraftMarkVO) {
			// Mark: the chosen type label, then the mark name.
			DraftMarkVO mark = (DraftMarkVO) item;
			holder.title.setText(mark.getSavetype());
			holder.content.setText(mark.getName());
			holder.time.setText(mark.getCreatetime());
		} else if (item instanceof DraftApplyVO) {
			// Application or work log: the type label (出差, 计划, ...) and the plain text.
			DraftApplyVO apply = (DraftApplyVO) item;
			holder.title.setText(apply.getType());
			holder.content.setText(apply.getContent());
			holder.time.setText(apply.getCreatetime());
		} else if (item instanceof DraftVisitVO) {
			// Visit plan: its date range and the plan text.
			DraftVisitVO visit = (DraftVisitVO) item;
			holder.title.setText(visit.getStarttime() + " ~ " + visit.getEndtime());
			holder.content.setText(visit.getRemark());
			holder.time.setText(visit.getCreatetime());
		}
		return convertView;
	}

	public int getCount() {
		return data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView time;
	}
}
