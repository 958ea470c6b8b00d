/*
 * Base callback that is handed each location; result does nothing unless overridden.
 */
package com.briroro.waiqintong.baidu;

import com.baidu.location.BDLocation;

/**
 * 地址解析回调接口
 */
public abstract class MapCallback {
	public void result(BDLocation locData){};
}
