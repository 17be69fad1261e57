// Stand-in for the Baidu location SDK (com.baidu.location): start() answers once, on the main
// thread, with the framework LocationManager's newest last known fix (taken as map coordinates;
// GPS fixes only when the option opens GPS),
// its city and district from the nearest place of the place table within 50 km; with no fix (or
// no permission) it answers TypeCriteriaException. Also converts between GCJ-02 and bd09ll.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		final BDLocation location = locate();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** Drops an answer that has not been delivered yet. */
	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : manager.getProviders(false)) {
				if (!option.isOpenGps() && LocationManager.GPS_PROVIDER.equals(provider)) continue;
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) newest = fix;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (newest != null) {
			result.setLocType(LocationManager.GPS_PROVIDER.equals(newest.getProvider())
					? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
			result.setLatitude(newest.getLatitude());
			result.setLongitude(newest.getLongitude());
			Places.Place place = Places.nearest(new LatLng(newest.getLatitude(), newest.getLongitude()), 50000);
			if (place != null) {
				result.setCity(place.city);
				result.setDistrict(place.district);
			}
		}
		return result;
	}

	/**
	 * A copy of location converted by coorType: "bd09ll" takes GCJ-02 to bd09ll, "bd09ll2gcj" takes
	 * bd09ll back to GCJ-02.
	 */
	public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		double x, y, z, theta;
		if ("bd09ll".equals(coorType)) {
			x = lng;
			y = lat;
			z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
			theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
			lng = z * Math.cos(theta) + 0.0065;
			lat = z * Math.sin(theta) + 0.006;
		} else if ("bd09ll2gcj".equals(coorType)) {
			x = lng - 0.0065;
			y = lat - 0.006;
			z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
			theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
			lng = z * Math.cos(theta);
			lat = z * Math.sin(theta);
		} else {
			throw new IllegalArgumentException("Unknown coordinate type " + coorType);
		}
		BDLocation converted = new BDLocation();
		converted.setLocType(location.getLocType());
		converted.setCity(location.getCity());
		converted.setDistrict(location.getDistrict());
		converted.setLatitude(lat);
		converted.setLongitude(lng);
		return converted;
	}
}
