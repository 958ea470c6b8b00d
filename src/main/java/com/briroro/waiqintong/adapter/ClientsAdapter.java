/*
 * Backs a list of client names: each row shows a ClientsVO name and opens that client's contact
 * screen through Windows when tapped. Rows are recycled through a ViewHolder kept in the view tag.
 * Fast-scroll sections come from the first character of each client's pinyin name. getSections
 * fills the static index list that getPositionForSection then reads, so getSections has to run on
 * the current rows first.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.ClientsVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户联系方式adapter类
 */
public class ClientsAdapter extends ArrayAdapter<ClientsVO> implements
		SectionIndexer {

	private List<ClientsVO> data;

	private LayoutInflater mInflater;

	private Context ctx;
	/**
	 * Shared by every instance because it is static; each getSections call rebuilds it for its
	 * rows, and getPositionForSection reads it by list position.
	 */
	private static ArrayList<Integer> SectionIndics = new ArrayList<Integer>();

	/**
	 * data holds the caller's list, which getCount, getItem and getView read.
	 */
	public ClientsAdapter(Context context, int textViewResourceId,
			List<ClientsVO> objects) {
		super(context, textViewResourceId, objects);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		data = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.clients_list_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.clients_name_view);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ClientsVO item = data.get(position);
		holder.nameText.setText(item.getName());
		// The listener is set on every bind, not only when the row is inflated, so a recycled row
		// opens the client it now shows rather than the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Windows.getInstance().goClientsContactActivity(ctx, item);
			}
		});

		return convertView;
	}

	public int getCount() {
		return data.size();
	}

	public ClientsVO getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView nameText;
	}

	public Object[] getSections() {
		try {

			// Makes one section per row, not one per distinct letter, so SectionIndics.get(i)
			// equals i; a null or empty pinyin name throws here and the catch returns null.
			Object[] obj = new Object[data.size()];
			SectionIndics.clear();
			for (int i = 0; i < data.size(); i++) {
				obj[i] = data.get(i).getNamePy().substring(0, 1);
				System.out.println(data.get(i).getNamePy().substring(0, 1));
				SectionIndics.add(i);
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		int flg = 0;
		// sectionIndex is compared as a character code: '#' maps to the top, and 'B' (66) returns
		// the first row whose pinyin name starts with b or B, or -1 if none does. An empty name,
		// or an index list that getSections has not filled, throws and falls back to 0.
		if (sectionIndex == '#') {
			flg = 0;
		} else {
			try {
				for (int i = 0; i < data.size(); i++) {
					String sortKey = data.get(i).getNamePy();
					char firstChar = sortKey.toUpperCase().charAt(0);
					if (firstChar == sectionIndex) {
						return SectionIndics.get(i);
					}
				}
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
				flg = 0;
			}
		}
		return flg;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
