/*
 * Shows one saved work log read-only: onCreate takes the WorkLogVO from the workLog extra,
 * initView sizes the fields from the screen width, and setValue copies the VO into them and starts
 * loading its picture. The VO must be read before setValue runs, since setValue and the click
 * handler both use it. Tapping the picture opens a full-size viewer, and the right title button
 * opens the comments for the log's serviceId.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.vo.WorkLogVO;
import com.briroro.waiqintong.tools.AsyncImageLoader;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.Windows;

import java.net.URL;

/**
 * 
 * 功能：日志详情
 */
public class WorkLogDetailsActivity extends BaseActivity{

	private Button back,comments_btn;
	private ImageView jhImg;
	private TextView storename_text,focuslevel_text,collaborative_text;
	private TextView specification_text,channel_text,stock_text;
	private TextView purchasePrice_text,price_text,inventory_text;
	private TextView number_text,display_text,layout_text;
	private TextView surface_text,goodsName_text,jpms_text,other_text;
	private AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
	
	private WorkLogVO vo;
	private String img;
	//屏幕的宽度
	private int screenWidth = 0;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		vo = (WorkLogVO) getIntent().getExtras().getSerializable("workLog");
		setView(R.layout.biz_jh_work_details_view);
		setTitleBar(getString(R.string.title_back), "日志详情", "评论");
		initView();
		setListeners();
		setValue();
	}
	
	/**
	 * 
	 * 功能：加载页面显示 view
	 */
	private void initView(){
		back = baseLayout.leftButton;
		comments_btn = baseLayout.rightButton;
		jhImg = (ImageView)findViewById(R.id.jhImg);
		storename_text = (TextView)findViewById(R.id.storename_text);
		focuslevel_text = (TextView)findViewById(R.id.focuslevel_text);
		collaborative_text = (TextView)findViewById(R.id.collaborative_text);
		specification_text = (TextView)findViewById(R.id.specification_text);
		channel_text = (TextView)findViewById(R.id.channel_text);
		stock_text = (TextView)findViewById(R.id.stock_text);
		purchasePrice_text = (TextView)findViewById(R.id.purchasePrice_text);
		price_text = (TextView)findViewById(R.id.price_text);
		inventory_text = (TextView)findViewById(R.id.inventory_text);
		
		number_text = (TextView)findViewById(R.id.number_text);
		display_text = (TextView)findViewById(R.id.display_text);
		layout_text = (TextView)findViewById(R.id.layout_text);
		surface_text = (TextView)findViewById(R.id.surface_text);
		goodsName_text = (TextView)findViewById(R.id.goodsName_text);
		jpms_text = (TextView)findViewById(R.id.jpms_text);
		other_text = (TextView)findViewById(R.id.other_text);
		
		// Most fields take half the width, stock a fifth and inventory a third, so on a 1080-pixel
		// screen that is 540, 216 and 360 pixels.
		storename_text.setWidth(screenWidth / 2);
		focuslevel_text.setWidth(screenWidth / 2);
		collaborative_text.setWidth(screenWidth / 2);
		specification_text.setWidth(screenWidth / 2);
		channel_text.setWidth(screenWidth / 2);
		stock_text.setWidth(screenWidth / 5);
		purchasePrice_text.setWidth(screenWidth / 2);
		price_text.setWidth(screenWidth / 2);
		inventory_text.setWidth(screenWidth / 3);
		
		number_text.setWidth(screenWidth / 2);
		display_text.setWidth(screenWidth / 2);
		layout_text.setWidth(screenWidth / 2);
		surface_text.setWidth(screenWidth / 2);
		goodsName_text.setWidth(screenWidth / 2);
		jpms_text.setWidth(screenWidth / 2);
		other_text.setWidth(screenWidth / 2);
	}
	
	/**
	 * 
	 * 功能：设置页面数据
	 */
	private void setValue(){
		// Text fields are set only when the VO value is non-empty, so an empty or null value
		// leaves the layout's default text in place.
		if(!TextUtils.isEmpty(vo.getStorename())){
			storename_text.setText(vo.getStorename());
		}
		if(!TextUtils.isEmpty(vo.getFocuslevel())){
			focuslevel_text.setText(vo.getFocuslevel());
		}
		if(!TextUtils.isEmpty(vo.getCollaborative())){
			collaborative_text.setText(vo.getCollaborative());
		}
		if(!TextUtils.isEmpty(vo.getSpecification())){
			specification_text.setText(vo.getSpecification());
		}
		if(!TextUtils.isEmpty(vo.getChannel())){
			channel_text.setText(vo.getChannel());
		}
		if(!TextUtils.isEmpty(vo.getNumber())){
			number_text.setText(vo.getNumber());
		}
		if(!TextUtils.isEmpty(vo.getDispaly())){
			display_text.setText(vo.getDispaly());
		}
		if(!TextUtils.isEmpty(vo.getLayout())){
			layout_text.setText(vo.getLayout());
		}
		if(!TextUtils.isEmpty(vo.getSurface())){
			surface_text.setText(vo.getSurface());
		}
		if(!TextUtils.isEmpty(vo.getGoods())){
			goodsName_text.setText(vo.getGoods());
		}
		if(!TextUtils.isEmpty(vo.getJpms())){
			jpms_text.setText(vo.getJpms());
		}
		if(!TextUtils.isEmpty(vo.getOther())){
			other_text.setText(vo.getOther());
		}
		
		// The four numeric fields are always set, turned into text by string concatenation.
		stock_text.setText(vo.getStock()+"");
		inventory_text.setText(vo.getInventory()+"");
		purchasePrice_text.setText(vo.getPurchasePrice()+"");
		price_text.setText(vo.getPrice()+"");
		
		// Kept in a field because the click handler reuses it to decide whether the full-image
		// viewer opens.
		img = vo.getImgPath();
		
		if(img != null && !img.equals("")){
			try {
				// The relative image path is appended to a fixed file-server base URL and loaded
				// into jhImg, keyed by the log's serviceId; a malformed URL or loader error is
				// only printed, leaving the view as it was.
				asyncImageLoader.loadPortrait(vo.getServiceId(), new URL("http://fileserver.example/fserver/label/" + img), jhImg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// With no path, a placeholder error picture is shown.
			jhImg.setImageResource(R.drawable.error);
		}
		
	}
	
	/**
	 * 
	 * 功能：为各个 view 添加点击监听事件
	 */
	private void setListeners(){
		back.setOnClickListener(clickListener);
		comments_btn.setOnClickListener(clickListener);
		jhImg.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.jhImg://查看全图
				// Same non-empty test as setValue, so the viewer opens only when the log has an
				// image path.
				if(img != null && !img.equals("")){
					Briroro.getInstance().imageViewActivity(WorkLogDetailsActivity.this, img, vo.getServiceId());
				}
				break;
			case R.id.titleBack://返回
				finish();
				break;
			case R.id.titleSave://评论
				System.out.println("日志详情 日志ID " + vo.getServiceId());
				// The comment list is keyed by the same serviceId used for the picture.
				Windows.getInstance().goCommentListActivity(WorkLogDetailsActivity.this, vo.getServiceId());
				break;
			}
		}
	};
}
