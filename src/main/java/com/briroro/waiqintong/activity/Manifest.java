/*
 * Holds the location service permission name as a string constant.
 */
package com.briroro.waiqintong.activity;

/* 权限常量 */
public final class Manifest {
	public static final class permission {


		/*定位权限*/
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

	}

}
