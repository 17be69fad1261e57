/*
 * Copies the position, city and district out of a BDLocation once, at construction; the
 * constructor is package-private, so only code in this package creates results.
 */
package cn.dorrolor.hf.location;

import com.baidu.location.BDLocation;

/**
 * 一次定位的结果：经纬度（地图坐标）以及所在的城市和区县
 */
public class LocationResult {
	private double latitude;
	private double longitude;
	private String city;
	private String district;

	LocationResult(BDLocation location) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.city = location.getCity();
		this.district = location.getDistrict();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
