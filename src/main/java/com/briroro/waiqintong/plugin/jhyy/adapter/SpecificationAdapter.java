package com.briroro.waiqintong.plugin.jhyy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.vo.SpecificationVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Goods specifications with a checkbox per row, for picking several at once.
 */
public class SpecificationAdapter extends ArrayAdapter<SpecificationVO> {

	/**
	 * Checked state keyed by ListView position, which counts the list's header row: the row for
	 * data.get(i) has key i+1, as SpecificationSelectActivity reads it. Rebuilt, all unchecked,
	 * for every new adapter, so a refreshed list starts with nothing checked.
	 */
	public static Map<Integer, Boolean> isSelected;

	private LayoutInflater mInflater;
	private List<SpecificationVO> data;

	public SpecificationAdapter(Context context, int textViewResourceId,
			List<SpecificationVO> objects) {
		super(context, textViewResourceId, objects);
		mInflater = LayoutInflater.from(context);
		data = objects;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < data.size(); i++) {
			isSelected.put(i + 1, false);
		}
	}

	public static class ViewHolder {
		public CheckBox checkSpesBtn;
		public TextView nameText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.biz_jh_specification_list_item, null);
			holder.checkSpesBtn = (CheckBox) convertView.findViewById(R.id.check_spe_btn);
			holder.nameText = (TextView) convertView.findViewById(R.id.spe_name_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(data.get(position).getSpecification());
		holder.checkSpesBtn.setChecked(isSelected.get(position + 1));
		return convertView;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SpecificationVO getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
