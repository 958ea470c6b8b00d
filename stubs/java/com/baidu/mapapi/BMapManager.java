// Stand-in for the Baidu map SDK's BMapManager: the map engine handle. Nothing to load or
// authorize here, so init, start and stop always succeed.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Map engine handle; the stand-in keeps no engine state.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	/**
	 * Accepts any key; the listener is never called.
	 */
	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
