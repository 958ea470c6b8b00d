/*
 * Binds contact terminals to selectable rows showing a portrait, an online marker, name, signature
 * and a checkbox, and acts as a SectionIndexer over each contact's pinyin name. Checkbox state is
 * held in the static isSelected map, which starts all false for the positions present at
 * construction; each checkbox is tagged with its MobileTerminalVO. Portraits with an image name
 * are fetched through the AsyncImageLoader singleton, keyed by the contact's server ID; others get
 * the default header drawable. getSections fills the shared SectionIndics list that
 * getPositionForSection reads, so it has to run first.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactAdapter extends ArrayAdapter<MobileTerminalVO> implements SectionIndexer{
	
	/**
	 * Static, so all instances share it; each constructor replaces it through init.
	 */
	public static Map<Integer, Boolean> isSelected;
	private LayoutInflater mInflater;
	private List<MobileTerminalVO> data;
	/**
	 * Static and shared; after getSections entry i equals i.
	 */
	private final static ArrayList<Integer> SectionIndics= new ArrayList<Integer>();
	private AsyncImageLoader asyncImageLoader = null;

	public SelectContactAdapter(Context ctx, int textViewResourceId,List<MobileTerminalVO> data){
		super(ctx, textViewResourceId, data);
		// getInstance returns a loader shared across callers.
		this.asyncImageLoader = AsyncImageLoader.getInstance();
		this.mInflater = LayoutInflater.from(ctx);
		this.data = data;
		init();
		
	}
	
	// 初始化isSelected的数据
	private void init() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < this.data.size(); i++) {
			// Every contact starts unchecked, regardless of any state in the MobileTerminalVO.
			isSelected.put(i, false); 
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        if (convertView == null) {
	        	
        	holder = new ViewHolder();
	        	
        	convertView = this.mInflater.inflate(R.layout.select_contact_list_item, null);

        	holder.message_top_icon = (ImageView)convertView.findViewById(R.id.message_top_icon);
	        holder.online_status_v = (ImageView)convertView.findViewById(R.id.online_status_v);
	        
	        holder.checkBtn = (CheckBox)convertView.findViewById(R.id.check_contact_image_btn);
	        holder.message_type_name_view = (TextView)convertView.findViewById(R.id.message_type_name_view);
	        holder.message_content_view = (TextView)convertView.findViewById(R.id.message_content_view);
		        
	        convertView.setTag(holder);
		}else {
		    holder = (ViewHolder)convertView.getTag();
		}
	    final MobileTerminalVO item = this.data.get(position);
	        
	    // -- 头像
	    try{
	    	// An image name is present only when non-null and non-empty; then the loader receives
	    	// the server ID, a URL built from a fixed server prefix plus that name, and the target
	    	// icon.
	    	if(item.getTopimg() != null && !item.getTopimg().equals("")){
	    		asyncImageLoader.loadPortrait(item.getServerID(), new URL("http://fileserver.example/fserver/topimg/"+item.getTopimg()), holder.message_top_icon);
	    	}else{
	    		// The else branch also resets a recycled row's icon to the default, so an earlier
	    		// contact's portrait does not stay on it.
	    		holder.message_top_icon.setImageResource(R.drawable.header);
	    	}
	    }catch (Exception e) {
			e.printStackTrace();
		}
		// Only the exact string "Y" shows the marker; null or any other value removes it from
		// layout with GONE.
		if(item.getIsonline() != null && item.getIsonline().equals("Y")){
		    holder.online_status_v.setVisibility(View.VISIBLE);
		}else{
		    holder.online_status_v.setVisibility(View.GONE);
		}
		
	    holder.message_type_name_view.setText(item.getTerminal_name());
	    holder.message_content_view.setText(item.getAutograph());
	    
	    holder.checkBtn.setTag(item);
	    // Unboxing the map value; a position added after construction has no entry and throws
	    // NullPointerException here.
	    holder.checkBtn.setChecked(isSelected.get(position));

        return convertView;
	}
	
	public int getCount() {
        return this.data.size();
    }

	public MobileTerminalVO getItem(int position) {
        return this.data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    public class ViewHolder {
    	public ImageView message_top_icon;
		public ImageView online_status_v;
		public TextView message_type_name_view;
		public TextView message_content_view;
		public CheckBox checkBtn;
    }

    /**
     * One section per contact: the raw first character of namePinyin, not upper-cased. An empty or
     * null value throws, is caught, and null is returned with SectionIndics partly filled.
     */
    public Object[] getSections() { 

    	try{
	    	Object[] os = new Object[this.data.size()]; 
	    	SectionIndics.clear();
	    	for(int i=0;i<this.data.size();i++){
	    		os[i] = this.data.get(i).getNamePinyin().substring(0, 1);
	    		System.out.println(this.data.get(i).getNamePinyin().substring(0, 1));
	    		SectionIndics.add(i);
	    	}
	    	return os;
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return null;
    } 
    
    
    public int getPositionForSection(int section){ 

    	try{
	    	// Sections are compared as character codes; '#' always jumps to position 0.
	    	if(section == '#'){
	    		return 0;
	    	}
	
	    	// Returns the first contact whose upper-cased pinyin initial matches, e.g. 'Z' over
	    	// "li","zhang" gives 1; -1 when none match, and 0 when SectionIndics is still empty
	    	// and get throws.
	    	for(int i=0; i< this.data.size(); i++) { 
	
	    		String l = this.data.get(i).getNamePinyin() ;
	
	    		char firstChar = l.toUpperCase().charAt(0); 
	
	    		if(firstChar == section) {   
	    			return SectionIndics.get(i);   
	    		}     
	    	} 
	    	return -1;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	return 0; 
    } 
    
    @Override
    public int getSectionForPosition(int arg0) {
	// Every position reports section 0.
	return 0;
    }

}
