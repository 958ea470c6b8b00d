// Stand-in for the Baidu location SDK's LocationClientOption: the settings the app passes to
// LocationClient (GPS on/off and address lookup; product name and coordinate type are ignored).
package com.baidu.location;

/**
 * Settings for a LocationClient.
 */
public class LocationClientOption {
	boolean openGps;
	boolean isNeedAddress;

	/**
	 * Whether the GPS provider is consulted besides the network and passive ones.
	 */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Accepted and ignored; the stand-in has no server to report it to.
	 */
	public void setProdName(String prodName) {
	}

	/**
	 * Accepted and ignored; fixes keep the platform's coordinates (WGS84 degrees), no datum shift
	 * is applied.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * Whether fixes carry an address text (looked up with the platform Geocoder).
	 */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
