package com.briroro.waiqintong.tools;

/**
 * Distance between two map points.
 */
public class MapUtil {

	/**
	 * Reference ellipsoid; the distance treats the earth as a sphere whose radius is the
	 * ellipsoid's semi-major axis.
	 */
	public enum GaussSphere {
		/** Krasovsky 1940, used by Beijing 1954. */
		Beijing54(6378245.0);

		private final double radius;

		GaussSphere(double radius) {
			this.radius = radius;
		}

		/** Semi-major axis in metres. */
		public double getRadius() {
			return radius;
		}
	}

	/**
	 * Great-circle distance in metres between (lng1, lat1) and (lng2, lat2), given in degrees,
	 * by the haversine formula.
	 */
	public static double DistanceOfTwoPoints(double lng1, double lat1, double lng2,
			double lat2, GaussSphere gs) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLng = Math.toRadians(lng2) - Math.toRadians(lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(dLng / 2), 2);
		return 2 * Math.asin(Math.min(1.0, Math.sqrt(h))) * gs.getRadius();
	}
}
