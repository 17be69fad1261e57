// Stand-in for Google Play services' Fitness RecordingApi: subscriptions kept for this process.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

import java.util.HashSet;
import java.util.Set;

public class RecordingApi {

	private final Set<DataType> subscribed = new HashSet<DataType>();

	RecordingApi() {
	}

	public synchronized PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
		// The client is ignored; unlike Google Fit, subscriptions last only for this process.
		int code = subscribed.add(dataType) ? 0 : FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED;
		return new PendingResult<Status>(new Status(code));
	}
}
