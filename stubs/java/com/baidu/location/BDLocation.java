// Stand-in for the Baidu location SDK's BDLocation: one position fix (coordinates, accuracy,
// source, time and address text) as handed to a BDLocationListener by the stand-in
// LocationClient.
package com.baidu.location;

/**
 * One location fix, built from a platform android.location.Location.
 */
public class BDLocation {
	/** getLocType(): fix from the GPS provider. */
	public static final int LOC_TYPE_GPS = 1;
	/** getLocType(): fix from the network provider. */
	public static final int LOC_TYPE_NETWORK = 2;
	/** getLocType(): fix from any other provider (e.g. passive). */
	public static final int LOC_TYPE_OTHER = 3;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final int locType;
	private final String time;
	private final String addrStr;

	BDLocation(double latitude, double longitude, float radius, int locType, String time, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.locType = locType;
		this.time = time;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Accuracy radius in metres; 0 if the platform gave none.
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * One of LOC_TYPE_GPS, LOC_TYPE_NETWORK, LOC_TYPE_OTHER.
	 */
	public int getLocType() {
		return locType;
	}

	/**
	 * Time of the fix as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
	 */
	public String getTime() {
		return time;
	}

	/**
	 * The address text; null only when the option did not ask for an address.
	 */
	public String getAddrStr() {
		return addrStr;
	}
}
