/*
 * Binds client records to name-and-checkbox rows and acts as a SectionIndexer over each client's
 * pinyin name. Checkbox state comes from the static isSelected map, keyed by position and seeded
 * from each ClientsVO's own isSelected flag when the adapter is built. Each checkbox is tagged
 * with its ClientsVO. getSections fills the shared SectionIndics list that getPositionForSection
 * reads, so getSections has to run before position lookups can succeed.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.vo.ClientsVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectClientsAdapter extends ArrayAdapter<ClientsVO> implements SectionIndexer{
	
	/**
	 * Static, so every instance shares it and each new adapter replaces it in init; keys are the
	 * positions 0 to size-1 that exist at construction time.
	 */
	public static Map<Integer, Boolean> isSelected;
	private LayoutInflater mInflater = null;
	private List<ClientsVO> data;
	/**
	 * Static and shared; getSections clears it and refills it with 0 to size-1, so entry i always
	 * equals i after that call.
	 */
	private final static ArrayList<Integer> SectionIndics= new ArrayList<Integer>();
	
	public SelectClientsAdapter(Context ctx, int textViewResourceId,List<ClientsVO> data){
		super(ctx, textViewResourceId, data);
		this.mInflater = LayoutInflater.from(ctx);
		this.data = data;
		init();
	}
	
	// 初始化isSelected的数据
	private void init() {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < this.data.size(); i++) {
			// One entry per position, copied from the client's own flag.
			isSelected.put(i, this.data.get(i).isSelected());
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        if (convertView == null) {
	        	
        	holder = new ViewHolder();
	        	
        	convertView = this.mInflater.inflate(R.layout.clients_select_list_item, null);
	        	
        	holder.nameText = (TextView)convertView.findViewById(R.id.clients_name_view);
		    holder.checkClientsBtn = (CheckBox)convertView.findViewById(R.id.check_clients_btn);
		        
	        convertView.setTag(holder);
		    }else {
			    holder = (ViewHolder)convertView.getTag();
		    }
	        final ClientsVO item = this.data.get(position);
	        
	        holder.nameText.setText(item.getName());
	        
	        holder.checkClientsBtn.setTag(item);
	        // The Boolean from the map is unboxed here, so a position with no entry throws
	        // NullPointerException.
	        holder.checkClientsBtn.setChecked(isSelected.get(position));
	        
        return convertView;
	}
	
	public int getCount() {
        return this.data.size();
    }

	public ClientsVO getItem(int position) {
        return this.data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    public class ViewHolder {
    	public TextView nameText;
    	public CheckBox checkClientsBtn;
    }

    /**
     * Produces one section per item, not one per distinct letter: the first character of namePy as
     * stored, without upper-casing, e.g. namePy "li","Wang" gives ["l","W"]. An empty or null
     * namePy throws, is caught, and null is returned with SectionIndics only partly filled.
     */
    public Object[] getSections() { 

    	try{
	    	Object[] os = new Object[this.data.size()]; 
	    	SectionIndics.clear();
	    	for(int i=0;i<this.data.size();i++){
	    		os[i] = this.data.get(i).getNamePy().substring(0, 1);
	    		System.out.println(this.data.get(i).getNamePy().substring(0, 1));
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
	    	// The section arrives as a character code; '#' always maps to the top of the list.
	    	if(section == '#'){
	    		return 0;
	    	}
	
	    	// Linear scan for the first item whose upper-cased pinyin initial equals the section,
	    	// e.g. section 'W' over "li","wang" matches i=1. Before any getSections call
	    	// SectionIndics is empty, so get throws and the catch returns 0.
	    	for(int i=0; i< this.data.size(); i++) { 
	
	    		String l = this.data.get(i).getNamePy() ;
	
	    		char firstChar = l.toUpperCase().charAt(0); 
	
	    		if(firstChar == section) {   
	    			return SectionIndics.get(i);   
	    		}     
	    	} 
	    	// No item starts with that letter.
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
