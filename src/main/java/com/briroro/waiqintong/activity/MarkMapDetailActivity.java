/*
 * Shows one saved map mark, read-only, from the launching intent's extras: its type, name, remark,
 * address, creation time and a gallery of its images. onCreate builds the views through initView
 * and wires the back button and gallery clicks through setListener. It then fills the text views
 * and, when the image path extra is non-empty, splits it on commas into Uris. Those Uris back both
 * the gallery adapter and the image count. Tapping a gallery item looks up the same Uri array by
 * position and hands it to Briroro to show the image, while dragging updates the selected-index
 * label.
 */
package com.briroro.waiqintong.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroro.waiqintong.adapter.MarkImgAdapter;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.GuideGallery;

import java.util.ArrayList;
import java.util.List;

public class MarkMapDetailActivity extends BaseMapActivity {
	
	private Button titleBack;
	
	private TextView Editaddress;
	private TextView Editcreatetime;
	private TextView Editname;
	private EditText Editmark;
	private TextView marktype;
	
	private GuideGallery imgs;
	
	private TextView imgcount;
	
	private TextView imgsel;
	
	private LinearLayout imageLayout;
	
	/**
	 * Bitmap that imageCreate places into imageLayout; when it is null, imageCreate shows a
	 * failure toast instead.
	 */
	private Bitmap imageBit;
	
	//相册文件名集合
	private String[] mFiles=null;
	//相册Uri集合
	private Uri[] mUrls= null;
	
	//bitmap缓存
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	
	/**
	 * Filled from the display metrics in initView and used to set four detail fields to half the
	 * screen width, e.g. a 720 px wide screen gives 360 px fields.
	 */
	private int screenWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		
		// initView must run before setListener and the text filling below, because it sets the
		// layout and assigns every view field that those steps dereference.
		initView();
		
		//设置监听事件 
		this.setListener();
		
		// The launching intent has to carry extras, because every string read below comes from
		// this bundle by key.
		Bundle bundle = this.getIntent().getExtras();
		
		marktype.setText(bundle.getString("mark_type"));
		Editname.setText(bundle.getString("mark_name"));
		Editmark.setText(bundle.getString("mark_remark"));
		Editaddress.setText(bundle.getString("mark_address"));
		Editcreatetime.setText(bundle.getString("mark_createtime"));
		
		String imgsfile = bundle.getString("mark_imgpath");
		 
		
		System.out.println(imgsfile);
		
		// With a null or empty path string, the gallery gets no adapter, mUrls stays null and the
		// count label keeps whatever text the layout gives it.
		if(imgsfile!=null&&!imgsfile.equals("")){
			
			// The path string is comma-separated, e.g. "a.jpg,b.jpg" yields two entries; mUrls
			// keeps the same order, so gallery position i maps to mUrls[i].
			mFiles=imgsfile.split(",");

	        mUrls = new Uri[mFiles.length];
	        //循环将存放入Uri文件集合中．
	        for(int i=0;i<mFiles.length;i++){
	        	mUrls[i] = Uri.parse(mFiles[i]);
	        }
	        
		     	
	    imgs.setAdapter(new MarkImgAdapter(this,mUrls));  
		imgs.setFadingEdgeLength(3);//设置渐隐边缘长度
		// The count comes from the adapter just set, so it shows however many items MarkImgAdapter
		// reports for the Uri array.
		imgcount.setText(new StringBuilder(String.valueOf((imgs
				.getAdapter().getCount()))).toString());
		
		
		}
		
		imgs.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				//获取图片滑动事件
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					
					Gallery img = (Gallery)v;
					if(img.getSelectedItem()!=null){
						// The selected item's string must parse as an integer; it is shown
						// one-based, so item 0 displays 1.
						imgsel.setText(String.valueOf(Integer.parseInt(img.getSelectedItem().toString())+1));
					}
					
				}
				
				return false;
			}
			
		} );
		
	}

	
	/**
	 * 初始化布局组件
	 */
	private void initView(){
		
		// 设置布局
		this.setView(R.layout.mark_map_detail);
		
		
		// 设置标题栏
		this.setTitleBar(getString(R.string.title_back), getString(R.string.biaozhu_detail),"");
		
		// 返回按钮
		this.titleBack = this.baseLayout.leftButton;
		
		this.Editaddress = (TextView)this.findViewById(R.id.mark_detail_address);
		this.Editname = (TextView)this.findViewById(R.id.mark_detail_name);
		this.Editmark = (EditText)this.findViewById(R.id.mark_detail_remark);
		this.marktype = (TextView)this.findViewById(R.id.mark_detail_type);
		this.imgs = (GuideGallery)this.findViewById(R.id.mark_detail_imgs);
		this.Editcreatetime = (TextView)this.findViewById(R.id.mark_detail_createtime);
		this.imgcount = (TextView)this.findViewById(R.id.mark_detail_imgscount);
		this.imgsel = (TextView)this.findViewById(R.id.mark_detail_imgssel);
		this.imageLayout = (LinearLayout)this.findViewById(R.id.imageLayout);
		
		
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		Editaddress.setWidth(screenWidth/2);
		Editname.setWidth(screenWidth/2);
		Editmark.setWidth(screenWidth/2);
		Editcreatetime.setWidth(screenWidth/2);
		
	}
	
	/**
	 * 返回
	 */
	private void back(){
		
		this.finish();
		
	}
	
	/**
	 * 监听事件
	 */
	private void setListener() {
		
		
		// The switch in clickListener acts only when the left button's id is R.id.titleBack.
		this.titleBack.setOnClickListener(this.clickListener);
		this.imgs.setOnItemClickListener(listItemOnclickListener);
	}

	/**
	 * 监听事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				back();
				break;
			}
		}

	};
	
	
	/**
	 * 列表事件 
	 */
	AdapterView.OnItemClickListener listItemOnclickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes mUrls directly, which relies on the adapter being built from that
			// same array in onCreate.
			Uri uri = mUrls[position];
			
			Briroro.getInstance().showMarkImg(MarkMapDetailActivity.this, uri.toString());
		}
		
	};
	
	
	

	
	/**
	 * Adds imageBit to imageLayout as an 80x80 thumbnail and keeps the bitmap in bitmapList; each
	 * call adds another thumbnail and another list entry.
	 */
	private void imageCreate()

	{
		
		if(imageBit!=null){
            
            ImageView image = new ImageView(this);
            
            image.setImageBitmap(imageBit);
            
            imageLayout.addView(image, new ViewGroup.LayoutParams(80, 80)); //固定 80x80 尺寸
            
            bitmapList.add(imageBit);   //本地管理缓存图像使用
            
           } else {
                 
            BriroroToast.show(this, getString(R.string.img_analyze_fail));
            
           }
		
	}
	
	 
	
}
