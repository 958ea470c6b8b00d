// Stand-in for the Baidu location SDK's LocationClient: takes the newest last-known fix of the
// platform LocationManager (gps, network, passive), adds an address from the platform Geocoder and
// hands it to the registered BDLocationListeners on the main thread. No Baidu positioning service.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Location client. After start() or requestLocation() one fix is posted to the main thread; it is
 * read there from the platform, and nothing is delivered while the platform has no fix.
 */
public class LocationClient {
	private final Context context;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation fix = readFix();
			if (fix == null)
				return;
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(fix);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Starts the client and asks for a first fix.
	 */
	public void start() {
		started = true;
		post();
	}

	/**
	 * Drops a fix that has not been delivered yet.
	 */
	public void stop() {
		started = false;
		mainHandler.removeCallbacks(deliver);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Asks for one more fix; ignored while the client is stopped. A request still pending is not
	 * doubled.
	 */
	public void requestLocation() {
		if (started)
			post();
	}

	private void post() {
		mainHandler.removeCallbacks(deliver);
		mainHandler.post(deliver);
	}

	/**
	 * The newest last-known platform location, or null if there is none.
	 */
	private BDLocation readFix() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		if (option.openGps)
			providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);

		Location best = null;
		for (String provider : providers) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		if (best == null)
			return null;

		int locType = BDLocation.LOC_TYPE_OTHER;
		if (LocationManager.GPS_PROVIDER.equals(best.getProvider()))
			locType = BDLocation.LOC_TYPE_GPS;
		else if (LocationManager.NETWORK_PROVIDER.equals(best.getProvider()))
			locType = BDLocation.LOC_TYPE_NETWORK;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(best.getTime()));
		String addr = null;
		if (option.isNeedAddress)
			addr = lookUpAddress(best.getLatitude(), best.getLongitude());
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), locType, time, addr);
	}

	/**
	 * The Geocoder's address lines joined by spaces, or the coordinates as text when it has
	 * nothing. Apostrophes are turned into typographic ones because the app quotes the address
	 * with ' in its request text.
	 */
	private String lookUpAddress(double lat, double lng) {
		StringBuilder sb = new StringBuilder();
		try {
			List<Address> found = geocoder.getFromLocation(lat, lng, 1);
			if (found != null && !found.isEmpty()) {
				Address a = found.get(0);
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					String line = a.getAddressLine(i);
					if (line == null || line.length() == 0)
						continue;
					if (sb.length() > 0)
						sb.append(' ');
					sb.append(line);
				}
			}
		} catch (IOException e) {
			// No geocoding service reachable: fall back to the coordinates below.
		}
		if (sb.length() == 0)
			return lat + "," + lng;
		return sb.toString().replace('\'', '\u2019');
	}
}
