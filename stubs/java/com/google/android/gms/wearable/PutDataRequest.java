// Stand-in for Google Play services' PutDataRequest: a data item ready to be put on the Data Layer.
package com.google.android.gms.wearable;

public class PutDataRequest {

	final String path;
	final DataMap dataMap;

	PutDataRequest(String path, DataMap dataMap) {
		this.path = path;
		this.dataMap = dataMap;
	}
}
