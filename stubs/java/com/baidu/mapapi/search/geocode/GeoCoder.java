// Stand-in for the Baidu geocoding service (com.baidu.mapapi.search.geocode): a point's address is
// that of the nearest place of the place table within 20 km ("city district place"); farther
// away there is none. Results come on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

public class GeoCoder {
	private static final double MAX_DISTANCE_METRES = 20000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		Places.Place place = Places.nearest(option.location, MAX_DISTANCE_METRES);
		final ReverseGeoCodeResult result = place == null ? null
				: new ReverseGeoCodeResult(place.city + place.district + place.name, option.location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	/** Later results are dropped. */
	public void destroy() {
		listener = null;
	}
}
