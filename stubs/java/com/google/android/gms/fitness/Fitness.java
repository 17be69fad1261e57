// Stand-in for Google Play services' Fitness entry point. This device has no fitness store: a
// recording subscription is kept in memory and the history holds no data points.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {

	public static final Api HISTORY_API = new Api();
	public static final Api RECORDING_API = new Api();
	public static final HistoryApi HistoryApi = new HistoryApi();
	public static final RecordingApi RecordingApi = new RecordingApi();
}
