// Stand-in for the Baidu map SDK's MKGeneralListener: the network-state and permission callbacks
// given to BMapManager.init. The stand-in engine never calls them (no network, no key check).
package com.baidu.mapapi;

/**
 * Engine-wide event callbacks.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
