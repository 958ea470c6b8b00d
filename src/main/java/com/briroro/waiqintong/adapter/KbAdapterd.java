/*
 * Shows the direct children of a tree Node as list rows, drawing folders and files differently and
 * giving files a checkbox. The constructor copies the root's immediate children into allNodes,
 * then init seeds the static isSelected map with false for each position, so the two must run in
 * that order. getView binds a row from allNodes and re-applies the checked state from isSelected,
 * while the checkbox click handler writes isSelected, so selection is kept in the map rather than
 * in recycled views. A file counts as downloaded when a file named after the node's text exists
 * under waiqintong/download on external storage.
 */
package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.vo.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KbAdapterd extends BaseAdapter {
	private Context		context;
	private KbAdapterd oThis = this;
	private int expanderIcon = -1;

	private int collsapsedIcon = -1;
	private Node rootNode;
	private LayoutInflater lif;
	private List<Node> allNodes = new ArrayList<Node>();// 所有的子节点
	private List<Node> allNodesCache = new ArrayList<Node>();// 所有的子节点
	
	//存放勾选状态
	public static Map<Integer, Boolean> isSelected;

	//构造器
	public KbAdapterd(Context ctx, Node node) {
		this.context = ctx;
		lif = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addAllnode(node);//将KB树转换为列表
		// Kept so getView can compare each row's parent value against the root's value.
		this.rootNode = node;
		
		init();
	}
	 //初始化数据
    private void init() {
    	// Each construction replaces the static map, so every instance shares the map of the
    	// adapter built last; keys are positions 0 to size-1, all starting false.
    	isSelected = new HashMap<Integer, Boolean>();
		for(int i = 0; i< allNodes.size();i++){
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return this.allNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return allNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
		public ImageView imageView;
		public TextView tView;
		public TextView number;
		public TextView kb_path;
		public TextView kb_id;
		public TextView kb_parent_id;
		public ImageView download;
		public CheckBox checkBtn;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only for a freshly inflated row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = lif.inflate(R.layout.kb_list_item, null);
            holder = new ViewHolder();
            // 获取控件对象
            holder.imageView = (ImageView) convertView.findViewById(R.id.image2);
            holder.tView = (TextView) convertView.findViewById(R.id.text1);
            holder.number = (TextView) convertView.findViewById(R.id.text2);
            holder.kb_path = (TextView) convertView.findViewById(R.id.kb_path);
            holder.kb_id = (TextView) convertView.findViewById(R.id.kb_id);
            holder.kb_parent_id = (TextView) convertView.findViewById(R.id.kb_parent_id);
            holder.download = (ImageView) convertView.findViewById(R.id.kb_download_status_v);
            holder.checkBtn = (CheckBox)convertView.findViewById(R.id.check_kb_btn);
            // 缓存数据
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 对每行内容进行设置
		Node node =this.allNodes.get(position);
		if(node!=null){
			// Text, path, ids and icon are set only when the node's parent value equals the root's
			// value.
			if(rootNode.getValue() == node.getParent().getValue()){
				holder.tView.setText(node.getText());
				holder.kb_path.setText(node.getPath());
				holder.kb_id.setText(node.getValue());
				holder.kb_parent_id.setText(node.getParent().value);
				// Type "A" marks a folder: the checkbox is hidden, the folder icon is set, and the
				// count shows its number of children, e.g. "(3)".
				if(node.type.equals("A"))
				{
					holder.checkBtn.setVisibility(View.GONE);
					holder.imageView.setImageResource(R.drawable.icon_file_folder);
					holder.number.setText("("+node.getChildren().size()+")");	
				}else
				{
					// A file shows its size in parentheses when one is known.
					if(node.getFilesize()!=null){
						holder.number.setText("("+node.getFilesize()+")");	
					}
					// The suffix is everything after the first dot: "plan.doc" gives "doc",
					// "a.tar.zip" gives "tar.zip" (which gets the generic icon), and a name with
					// no dot gives the whole name, since indexOf returns -1 and the substring
					// starts at 0.
					String suffix = node.getText().substring(node.getText().indexOf(".")+1, node.getText().length());
					//获取SD卡根目录
					String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
					String file_path = sdcard + "/waiqintong/download"; 
					File kbFile = new File(file_path+"/"+node.getText());
					// The checkbox is offered only for files on disk, matching the click handler,
					// which stores such rows as selectable and all others as unselected.
					if(kbFile.exists()){//都在本地才能显示下载的标志
						holder.download.setVisibility(View.VISIBLE);
						holder.checkBtn.setVisibility(View.VISIBLE);
					}else{
						holder.download.setVisibility(View.GONE);
						holder.checkBtn.setVisibility(View.GONE);
					}
					// Suffix matching ignores case; any suffix not listed falls through to the
					// generic icon.
					if(suffix.equalsIgnoreCase("doc")){
						holder.imageView.setImageResource(R.drawable.icon_file_doc);
					}else if(suffix.equalsIgnoreCase("pps")){
						holder.imageView.setImageResource(R.drawable.icon_file_pps);
					}else if(suffix.equalsIgnoreCase("et")){
						holder.imageView.setImageResource(R.drawable.icon_file_et);
					}else if(suffix.equalsIgnoreCase("ppt")){
						holder.imageView.setImageResource(R.drawable.icon_file_ppt);
					}else if(suffix.equalsIgnoreCase("mp3")){
						holder.imageView.setImageResource(R.drawable.icon_file_music);
					}else if(suffix.equalsIgnoreCase("rar") || suffix.equalsIgnoreCase("zip")){
						holder.imageView.setImageResource(R.drawable.icon_file_rar);
					}else if(suffix.equalsIgnoreCase("apk")){
						holder.imageView.setImageResource(R.drawable.icon_file_apk);
					}else if(suffix.equalsIgnoreCase("txt")){
						holder.imageView.setImageResource(R.drawable.icon_file_text);
					}else if(suffix.equalsIgnoreCase("dll")){
						holder.imageView.setImageResource(R.drawable.icon_file_dll);
					}else if(suffix.equalsIgnoreCase("avi") 
							|| suffix.equalsIgnoreCase("rmvb")
							|| suffix.equalsIgnoreCase("mpg")
							|| suffix.equalsIgnoreCase("mp4")
							|| suffix.equalsIgnoreCase("rmvb")){
						
						holder.imageView.setImageResource(R.drawable.icon_file_video);
					}else if(suffix.equalsIgnoreCase("pdf")){
						holder.imageView.setImageResource(R.drawable.icon_file_pdf);
					}else if(suffix.equalsIgnoreCase("wps")){
						holder.imageView.setImageResource(R.drawable.icon_file_wps);
					}else if(suffix.equalsIgnoreCase("bmp") 
							|| suffix.equalsIgnoreCase("jpg")
							|| suffix.equalsIgnoreCase("gif")){
						holder.imageView.setImageResource(R.drawable.icon_file_picture);
					}else if(suffix.equalsIgnoreCase("xls") ){
						holder.imageView.setImageResource(R.drawable.icon_file_xls);
					}
					else{
						holder.imageView.setImageResource(R.drawable.icon_file_other);
					}
				}				  
			}
		holder.checkBtn.setTag(node);//给CheckBox设置标志,标识kb节点
		// A new listener is attached on every getView call, capturing the current position, so a
		// recycled view acts on the row it now shows.
		holder.checkBtn.setOnClickListener(new View.OnClickListener() {  
		         public void onClick(View v) {
		        	View layout = lif.inflate(R.layout.kb_list_item, null); 
		            CheckBox cb = (CheckBox)layout.findViewById(v.getId());
		            cb.toggle();
		            Node node = (Node)v.getTag();
		        	if(node.type.equals("A"))
				   	{//判断是否是文件夹,若是文件夹则取消选中状态
		        		isSelected.put(position, false);  
			            cb.setChecked(false);		        		
		        	}else{
	        			//判断文件是否已下载
						String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
						String file_path = sdcard + "/waiqintong/download"; 
						File kbFile = new File(file_path+"/"+node.getText());
						// For a file on disk each click flips the stored state, e.g. false to true
						// on the first click and back to false on the second; a file not on disk
						// is always stored as unselected.
						if(kbFile.exists()){
							System.out.println("存在"+isSelected.get(position));
						  if(isSelected.get(position)) {  
				                isSelected.put(position, false);  
				                cb.setChecked(false); 
				            } else {  
				            	isSelected.put(position, true);  
				                cb.setChecked(true); 
				            }
						}else
						{
			               isSelected.put(position, false);  
			               cb.setChecked(false); 
						}
						
		        		
		        	}
		         }  
		});
		//设置勾选状态
		holder.checkBtn.setChecked(isSelected.get(position));  
		}
		return  convertView;
	}	
	
	//将KB树转换为列表
		public void addAllnode(Node rootNode) {
			// Only the root's immediate children are copied, not grandchildren; a leaf root leaves
			// the list empty, giving zero rows, and repeated calls append the same children again.
			if (!rootNode.isLeaf()) { // 非叶子节点
				for (int i = 0; i < rootNode.getChildren().size(); i++) {
					this.allNodes.add(rootNode.getChildren().get(i));
					this.allNodesCache.add(rootNode.getChildren().get(i));
				}
			}
		}
}
