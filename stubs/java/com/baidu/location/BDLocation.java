// Stand-in for the Baidu location SDK (com.baidu.location): a location fix, in the coordinates of
// the map (bd09ll) unless converted.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeCriteriaException;
	private double latitude;
	private double longitude;
	private String city;
	private String district;

	/** TypeGpsLocation or TypeNetWorkLocation for a fix, TypeCriteriaException when there is none. */
	public int getLocType() {
		return locType;
	}

	void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** The city of the nearest place of the place table, or null. */
	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	/** The district of the nearest place of the place table, or null. */
	public String getDistrict() {
		return district;
	}

	void setDistrict(String district) {
		this.district = district;
	}
}
