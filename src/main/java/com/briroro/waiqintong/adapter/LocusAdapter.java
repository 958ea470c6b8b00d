/*
 * Lists tracked terminals with portrait, name, address and distance, and supplies section data for
 * fast scrolling by pinyin initial. getSections builds one section per item and refills the static
 * SectionIndics, which getPositionForSection then reads, so lookups depend on getSections having
 * run on the same data.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.vo.LocusTerminalVO;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LocusAdapter extends ArrayAdapter<LocusTerminalVO> implements SectionIndexer{
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncImageLoader;
	private List<LocusTerminalVO> data;
	
	/**
	 * Static, so it is shared by all instances; every getSections call rebuilds it.
	 */
	private static ArrayList<Integer> SectionIndics = new ArrayList<Integer>();

	public LocusAdapter(Context context, int textViewResourceId, List<LocusTerminalVO> aData){
		super(context, textViewResourceId, aData);
		asyncImageLoader = AsyncImageLoader.getInstance();
		
		mInflater = LayoutInflater.from(context);
		this.data = aData;
	}
	
		
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.locus_list_item, null);
			holder.message_top_icon= (ImageView)convertView.findViewById(R.id.message_top_icon);
			holder.message_type_name_view = ((TextView) convertView.findViewById(R.id.message_type_name_view));
			holder.message_content_view = ((TextView) convertView.findViewById(R.id.message_content_view));
			holder.message_distance_view = ((TextView) convertView.findViewById(R.id.message_distance_view));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final LocusTerminalVO item=data.get(position);
		try {
			// A non-empty portrait name is loaded asynchronously from the file server; otherwise
			// the default header image is set. A failure building the URL is printed and the rest
			// of the row is still filled.
			if (item.getTopimg()!=null&&!item.getTopimg().equals("")) {
				asyncImageLoader.loadPortrait(item.getServerID(), new URL("http://files.example/fserver/topimg/"+item.getTopimg()), holder.message_top_icon);
			}else {
				holder.message_top_icon.setImageResource(R.drawable.header);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.message_type_name_view.setText(item.getTerminal_name());
		holder.message_content_view.setText(item.getAddress());
		// Distance is shown as given with a km suffix, e.g. 3.2 becomes "3.2km".
		holder.message_distance_view.setText(item.getDistance()+"km");
		return convertView;
	}

	class ViewHolder {
		public ImageView message_top_icon;
		public TextView message_type_name_view;
		public TextView message_content_view;
		public TextView message_distance_view;
	}


	public int getCount() {		
		return data.size();
	}


	public LocusTerminalVO getItem(int position) {
		return data.get(position);
	}


	public long getItemId(int position) {
		return position;
	}

	
	public Object[] getSections() {
		try {
			// Each item becomes its own section named by the first pinyin character, case
			// unchanged, and SectionIndics.get(i) equals i. An item whose pinyin name is null or
			// empty throws inside the loop, and the method returns null.
			Object[] sectionNames = new Object[data.size()];
			SectionIndics.clear();
			for(int i=0;i<data.size();i++){
				sectionNames[i]=data.get(i).getNamePinyin().substring(0, 1);
				
				System.out.println(data.get(i).getNamePinyin().substring(0, 1));
				SectionIndics.add(i);
				
			}
			return sectionNames;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public int getPositionForSection(int section) {
		try {
			// section is compared as a character code: '#' maps to the top, and e.g. 'B' matches
			// the first item whose upper-cased pinyin starts with B; no match gives -1.
			if (section == '#') {
				return 0;
			} else {
				for (int i=0;i<data.size();i++){
					String name = data.get(i).getNamePinyin();
					char firstChar = name.toUpperCase().charAt(0);
					if (firstChar == section) {
						// If SectionIndics holds fewer entries than the matched index, the
						// exception is caught and 0 is returned.
						return SectionIndics.get(i);
					}
				}
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}
}
