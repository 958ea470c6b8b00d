/*
 * Shows the fields of a CustomerVO, passed in the launching intent's extras under the key
 * customer, as read-only text. onCreate measures the screen width before calling initView.
 * initView sizes three text views to half that width and then calls setValue to fill them.
 * setValue writes each text field only when it is non-empty, and maps the counters number and the
 * mark flag to fixed labels. The back button finishes the activity.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.vo.CustomerVO;

public class CustomerDetailsActivity extends BaseActivity {
	
	private Button back;
	private TextView storename_text;//客户名称
	private TextView focuslevel_text;//关注级别
	private TextView division_text;//组织划分
	private TextView area_text;//区域
	private TextView storetype_text;//门店类别
	private TextView counters_text;//专柜
	private TextView address_text;//门店地址
	private TextView contact_text;//联系人
	private TextView tel_text;//电话
	private TextView agent_text;//负责业务员
	private TextView ismark_text;//是否标注
	private CustomerVO vo;
	/**
	 * Display width in pixels; it is set in onCreate before initView uses it.
	 */
	private int screenWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth=dm.widthPixels;
		Bundle extras=getIntent().getExtras();
    	// The intent must carry extras holding a serializable CustomerVO under customer, and vo
    	// must be set before initView calls setValue.
    	vo=(CustomerVO) extras.getSerializable("customer");
		setView(R.layout.biz_jh_customer_details_view);
		setTitleBar(getString(R.string.title_back), "\u5ba2\u6237\u8be6\u60c5", "");
		initView();//门店详情
		setListeners();
	}
	
	private void initView(){
		back=baseLayout.leftButton;
		storename_text=(TextView)findViewById(R.id.storename_text);
		focuslevel_text=(TextView)findViewById(R.id.focuslevel_text);
		division_text=(TextView)findViewById(R.id.division_text);
		area_text=(TextView)findViewById(R.id.area_text);
		storetype_text=(TextView)findViewById(R.id.storetype_text);
		counters_text=(TextView)findViewById(R.id.counters_text);
		address_text=(TextView)findViewById(R.id.address_text);
		contact_text=(TextView)findViewById(R.id.contact_text);
		tel_text=(TextView)findViewById(R.id.tel_text);
		agent_text=(TextView)findViewById(R.id.agent_text);
		ismark_text=(TextView)findViewById(R.id.ismark_text);
		// Half the screen width, for example 360 px on a 720 px display.
		storename_text.setWidth(screenWidth/2);//门店名称控件设置宽度
		area_text.setWidth(screenWidth/2);
		address_text.setWidth(screenWidth/2);
		setValue();
	}
	
	private void setValue(){
		// A null or empty field leaves the layout's default text in place.
		if(!TextUtils.isEmpty(vo.getStorename())){
			storename_text.setText(vo.getStorename());//客户名称
		}
		if(!TextUtils.isEmpty(vo.getFocuslevel())){
			focuslevel_text.setText(vo.getFocuslevel());//关注级别
		}
		if(!TextUtils.isEmpty(vo.getDivision())){
			division_text.setText(vo.getDivision());//组织划分
		}
		if(!TextUtils.isEmpty(vo.getArea())){
			area_text.setText(vo.getArea());//区域
		}
		if(!TextUtils.isEmpty(vo.getStoretype())){
			storetype_text.setText(vo.getStoretype());//门店类别
		}
		// A null counters value leaves the view untouched. A value of 0 selects the first label,
		// and any other number selects the second.
		if(vo.getCounters()!=null){
			if(vo.getCounters().intValue()==0){
				counters_text.setText("\u4e13\u67dc");
			}else{
				counters_text.setText("\u975e\u4e13\u67dc");
			}
		}
		if(!TextUtils.isEmpty(vo.getStoreaddress())){
			address_text.setText(vo.getStoreaddress());//门店地址
		}
		if(!TextUtils.isEmpty(vo.getContacts())){
			contact_text.setText(vo.getContacts());//联系人
		} 
		if(!TextUtils.isEmpty(vo.getTel())){
			tel_text.setText(vo.getTel());//电话
		}
		if(!TextUtils.isEmpty(vo.getAgent())){
			agent_text.setText(vo.getAgent());//负责业务员
		} 
		// Only the exact string Y selects the first label. Null, empty or any other value,
		// including lowercase y, shows the second.
		if(!TextUtils.isEmpty(vo.getIsmark())){ 
			if(vo.getIsmark().equals("Y")){
				ismark_text.setText("\u5df2\u6807\u6ce8");//是否标注
			}else{
				ismark_text.setText("\u672a\u6807\u6ce8");
			}
		}else{
			ismark_text.setText("\u672a\u6807\u6ce8");
		}
	}
	
	private void setListeners(){
		back.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBack:
				finish();
				break;
			}
		}
	};
	

}
