/*
 * Map-screen version of the same base: portrait lock, a BaseLayout content view built by setView,
 * a string title setter, and a back key that finishes on release.
 */
package com.briroro.waiqintong.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;

import com.briroro.waiqintong.layout.BaseLayout;

public class BaseMapActivity extends Activity {
	/**
	 * Null until setView assigns it; setTitleBar does nothing before then.
	 */
	public BaseLayout baseLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	protected void setTitleBar( String strLeftTitle, String strMidTitle, String strRightTitle ){
		if( this.baseLayout != null ){
			this.baseLayout.setButtonTypeAndInfo(strLeftTitle, strMidTitle, strRightTitle);
		}

	}
	
	protected void setView( int iView ){
		Display display = getWindowManager().getDefaultDisplay();  
		BaseLayout tempLayout = new BaseLayout(this, iView, display.getHeight());
		this.baseLayout = tempLayout;
		this.setContentView(tempLayout);
	}

	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		 // The back press is consumed so that only the key-up path, which calls finish, acts on
		 // it.
		 if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			 return true;
		 }else{
			 return super.onKeyDown(keyCode, event);
		 }
     }
	 
	 @Override
	   public boolean onKeyUp(int keyCode, KeyEvent event) {
	          if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	        	  finish();
	                return true;
	            }
	            return super.onKeyUp(keyCode, event);
	        }
}
