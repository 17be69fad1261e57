// Stand-in for Google Play services' PutDataMapRequest: builds a data item from a DataMap.
package com.google.android.gms.wearable;

public class PutDataMapRequest {

	private final String path;
	private final DataMap dataMap = new DataMap();

	private PutDataMapRequest(String path) {
		this.path = path;
	}

	public static PutDataMapRequest create(String path) {
		return new PutDataMapRequest(path);
	}

	public DataMap getDataMap() {
		return dataMap;
	}

	/** The request keeps the map as it is now; later puts don't change it. */
	public PutDataRequest asPutDataRequest() {
		return new PutDataRequest(path, dataMap.copy());
	}
}
