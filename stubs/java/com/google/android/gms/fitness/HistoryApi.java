// Stand-in for Google Play services' Fitness HistoryApi: this device records no fitness data, so a
// daily total has no data points.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.Collections;

public class HistoryApi {

	HistoryApi() {
	}

	public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
		return new PendingResult<DailyTotalResult>(new DailyTotalResult(new Status(0),
				new DataSet(Collections.<DataPoint>emptyList())));
	}
}
