// Stand-in for Google Play services' DataMap: the typed key/value content of a data item.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {

	private final Map<String, Object> map = new HashMap<String, Object>();

	DataMap copy() {
		DataMap copy = new DataMap();
		copy.map.putAll(map);
		return copy;
	}

	public void putAsset(String key, Asset value) {
		map.put(key, value);
	}

	public void putLong(String key, long value) {
		map.put(key, value);
	}

	public void putInt(String key, int value) {
		map.put(key, value);
	}

	public void putFloat(String key, float value) {
		map.put(key, value);
	}

	public void putDouble(String key, double value) {
		map.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		map.put(key, value);
	}

	public void putByte(String key, byte value) {
		map.put(key, value);
	}

	public void putString(String key, String value) {
		map.put(key, value);
	}

	public Asset getAsset(String key) {
		return (Asset) map.get(key);
	}

	public String getString(String key) {
		return (String) map.get(key);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = map.get(key);
		// A value of another type throws ClassCastException here; Play services logs it and gives
		// the default.
		return value == null ? defaultValue : (Boolean) value;
	}

	public long getLong(String key) {
		Object value = map.get(key);
		return value == null ? 0L : (Long) value;
	}
}
