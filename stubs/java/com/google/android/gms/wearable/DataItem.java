// Stand-in for Google Play services' DataItem: a data item as received, addressed by the URI
// wear://<source node>/<path>.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {

	private final Uri uri;
	final DataMap dataMap;

	DataItem(String path, DataMap dataMap) {
		this.uri = new Uri.Builder().scheme("wear").authority(DataLayer.PEER).path(path).build();
		this.dataMap = dataMap;
	}

	public Uri getUri() {
		return uri;
	}
}
