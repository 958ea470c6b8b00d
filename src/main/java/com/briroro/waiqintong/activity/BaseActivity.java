/*
 * Base for the app's portrait-locked screens. setView wraps a layout resource in a BaseLayout
 * sized to the display height and makes it the content view, and the setTitleBar overloads pass
 * left, middle and right titles to it. The back key is swallowed on press and finishes the
 * activity on release.
 */
package com.briroro.waiqintong.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.briroro.waiqintong.layout.BaseLayout;

/**
 * 基类
 */
public class BaseActivity extends Activity {
	/**
	 * Null until setView runs; subclasses read it only after calling setView.
	 */
	public BaseLayout baseLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 设置标题信息
	 * @param strLeftTitle
	 * @param strMidTitle
	 * @param strRightTitle
	 */
	protected void setTitleBar( String strLeftTitle, String strMidTitle, String strRightTitle ){
		// Calls made before setView are silently ignored.
		if( this.baseLayout != null ){
			this.baseLayout.setButtonTypeAndInfo(strLeftTitle, strMidTitle, strRightTitle);
		}
	}
	
	/**
	 * 设置标题信息
	 * @param strLeftTitle
	 * @param strMidTitle
	 * @param strRightTitle
	 */
	protected void setTitleBar( int strLeftTitle, int strMidTitle, int strRightTitle ){
		if( this.baseLayout != null ){
			// Each argument must be a valid string resource id; getString throws
			// Resources.NotFoundException otherwise, for example for 0.
			String leftTitle = getString(strLeftTitle);
			String midTitle = getString(strMidTitle);
			String rigthTitle = getString(strRightTitle);
			this.baseLayout.setButtonTypeAndInfo(leftTitle, midTitle, rigthTitle);
		}
	}
	
	/**
	 * 重新设置布局
	 * @param iView
	 */
	protected void setView( int iView ){
		Display display = getWindowManager().getDefaultDisplay();  
		// Passes the default display's height in pixels to BaseLayout.
		BaseLayout tempLayout = new BaseLayout(this, iView, display.getHeight());
		this.baseLayout = tempLayout;
		this.setContentView(tempLayout);
	}

	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		 // The press is consumed so the framework's default back handling does not run; onKeyUp
		 // calls finish instead.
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
	 
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	return super.onContextItemSelected(item);
    }
}
