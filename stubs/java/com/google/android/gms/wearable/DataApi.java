// Stand-in for Google Play services' DataApi: data items (with their assets) to the other node over
// the in-process Data Layer (see DataLayer), and reading an asset back.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;

public class DataApi {

	public interface DataListener {
		void onDataChanged(DataEventBuffer dataEvents);
	}

	public static class DataItemResult implements Result {
		@Override
		public Status getStatus() {
			// This is a fixed success code of 0, where the real result carries the outcome of the
			// put.
			return new Status(0);
		}
	}

	public static class GetFdForAssetResult implements Result {
		private final Asset asset;

		GetFdForAssetResult(Asset asset) {
			this.asset = asset;
		}

		public InputStream getInputStream() {
			// Streams the bytes kept in the Asset, where the real API opens a file descriptor.
			return new ByteArrayInputStream(asset.data);
		}

		@Override
		public Status getStatus() {
			return new Status(0);
		}
	}

	DataApi() {
	}

	public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
		DataLayer.of(client).addListener(client, listener, true);
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
		DataLayer.of(client).removeListener(client, listener, true);
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
		DataItem item = new DataItem(request.path, request.dataMap);
		DataLayer.of(client).send(client, null,
				new DataEventBuffer(Collections.singletonList(new DataEvent(DataEvent.TYPE_CHANGED, item))));
		return new PendingResult<DataItemResult>(new DataItemResult());
	}

	public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
		return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(asset));
	}
}
