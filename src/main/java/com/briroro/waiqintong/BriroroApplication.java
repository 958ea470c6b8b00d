package com.briroro.waiqintong;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA应用入口
 * 
 *
 */
@ReportsCrashes(formKey ="", formUri = "http://update.vendor.example:8010/debuggg?appkey="+ Global.VERSION_APPKEY)
public class BriroroApplication extends Application{

	/**
	 * Crash reporting is configured by the class annotation and started here; reports go to
	 * formUri with the app key appended to it.
	 */
	@Override  
	public void onCreate() {  
		super.onCreate();
		ACRA.init(this);
	}  
	
}
