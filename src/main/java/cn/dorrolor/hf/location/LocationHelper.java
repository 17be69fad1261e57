/*
 * Runs Baidu location lookups. The constructor configures a LocationClient and registers this
 * object as its listener, and requestLocation and stopLocating start and stop the client.
 * onReceiveLocation turns what the SDK reports into a LocationListener callback.
 */
package cn.dorrolor.hf.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.inject.Inject;

/**
 * 定位帮助类：通过百度定位取得当前位置，并把结果交给LocationListener
 */
public class LocationHelper implements BDLocationListener {
	/**
	 * Codes passed to onLocationEnd, matching the ones LocationListener documents.
	 */
	private static final int LOCATE_SUCCESS = 2000;
	private static final int LOCATE_FAIL = -2000;
	private LocationClient locationClient;
	private LocationListener locationListener;

	/**
	 * 只用网络定位
	 */
	@Inject
	public LocationHelper(Context context) {
		this(context, false);
	}

	/**
	 * @param openGps 是否同时使用GPS定位
	 */
	public LocationHelper(Context context, boolean openGps) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		locationClient = new LocationClient(context);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(this);
	}

	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	/**
	 * 开始定位，结果通过LocationListener返回
	 */
	public void requestLocation() {
		locationClient.start();
	}

	public void stopLocating() {
		locationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Reports that arrive before setLocationListener is called are dropped.
		if (locationListener == null) {
			return;
		}
		// Only GPS and network fixes count as success; every other location type is reported as a
		// failure with a null result.
		if (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
			locationListener.onLocationEnd(LOCATE_SUCCESS, new LocationResult(location));
		} else {
			locationListener.onLocationEnd(LOCATE_FAIL, null);
		}
	}
}
