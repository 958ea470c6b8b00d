/*
 * Shows how much data the app has sent and received over Wi-Fi and over the mobile network.
 * initView reads the four byte counters that Settings keeps as strings, converts each to megabytes
 * and writes it into its text view in a one-decimal format. The back button closes the screen.
 */
package com.briroro.waiqintong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briroro.waiqintong.setting.Settings;

import java.text.DecimalFormat;

public class FlowStatisticsActivity extends BaseActivity{

	private TextView uploadWifiView;
	private TextView downWifiView;
	private TextView uploadGprsView;
	private TextView downGprsView;
	
	// 返回
	private Button back;
	
	// 每Mb字节数
	private final float bytesPerMegabyte = (1024 * 1024);
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
		setView(R.layout.flow_statistics_view);
		setTitleBar(getString(R.string.title_back),getString(R.string.flowstatic_title),"");
		
		this.initView();
		this.setListeners();
	}
	
	private void setListeners() {
		back.setOnClickListener(clickListener);
	}
	
	private void initView(){
		back = baseLayout.leftButton;
		
		uploadWifiView = (TextView)findViewById(R.id.upload_wifi_flow);
		downWifiView = (TextView)findViewById(R.id.down_wifi_flow);
		uploadGprsView = (TextView)findViewById(R.id.upload_gprs_flow);
		downGprsView = (TextView)findViewById(R.id.down_gprs_flow);
		
		String uploadWifi = Settings.getUploadWiFiFlow();
		String downWifi = Settings.getDownWiFiFlow();
		String uploadGprs = Settings.getUploadGPRSFlow();
		String downGprs = Settings.getDownGPRSFlow();
		
		// Integer.valueOf throws NumberFormatException for a counter that is not a plain integer
		// or exceeds the int range, which would stop onCreate. The float divisor keeps the
		// division fractional, e.g. 3670016 bytes gives 3.5 MB.
		double up_wifi_flow = Integer.valueOf(uploadWifi) / bytesPerMegabyte;
		double dw_wifi_flow = Integer.valueOf(downWifi) / bytesPerMegabyte;
		double up_gprs_flow = Integer.valueOf(uploadGprs) / bytesPerMegabyte;
		double dw_gprs_flow = Integer.valueOf(downGprs) / bytesPerMegabyte;
		
		double uploadWifiBytes = Integer.valueOf(uploadWifi);
		double downWifiBytes = Integer.valueOf(downWifi);
		double uploadGprsBytes = Integer.valueOf(uploadGprs);
		double downGprsBytes = Integer.valueOf(downGprs);
		
		System.out.println("up_wifi_flow:"+up_wifi_flow);
		System.out.println("dw_wifi_flow:"+dw_wifi_flow);
		System.out.println("up_gprs_flow:"+up_gprs_flow);
		System.out.println("dw_gprs_flow:"+dw_gprs_flow);
		// The pattern 0.0 always prints exactly one decimal and at least one integer digit.
		DecimalFormat df = new DecimalFormat("0.0");
		// Each counter follows the same three cases. Above 0.1 MB it is printed with one decimal,
		// e.g. 3.5MB. A positive amount up to 0.1 MB, such as 52428 bytes (about 0.05 MB), is
		// shown as 0.1MB so that any recorded use reads as non-zero. Zero or negative shows 0.0MB.
		if(up_wifi_flow>0){
			if(up_wifi_flow>0.1){
				uploadWifiView.setText(df.format(up_wifi_flow)+"MB");
			}else{
				uploadWifiView.setText("0.1MB");
			}
		}else{
			uploadWifiView.setText("0.0MB");
		}
		
		if(dw_wifi_flow>0){
			if(dw_wifi_flow>0.1){
				downWifiView.setText(df.format(dw_wifi_flow)+"MB");
			}else{
				downWifiView.setText("0.1MB");
			}
		}else{
			downWifiView.setText("0.0MB");
		}
		
		if(up_gprs_flow>0){
			if(up_gprs_flow>0.1){
				uploadGprsView.setText(df.format(up_gprs_flow)+"MB");
			}else{
				uploadGprsView.setText("0.1MB");
			}
		}else{
			uploadGprsView.setText("0.0MB");
		}
		
		if(dw_gprs_flow>0){
			if(dw_gprs_flow>0.1){
				downGprsView.setText(df.format(dw_gprs_flow)+"MB");
			}else{
				downGprsView.setText("0.1MB");
			}
		}else{
			downGprsView.setText("0.0MB");
		}
		
		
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
