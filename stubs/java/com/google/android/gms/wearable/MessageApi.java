// Stand-in for Google Play services' MessageApi: messages to the other node over the in-process
// Data Layer (see DataLayer); the only node is the other side, so every message goes there.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

	public interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	public static class SendMessageResult implements Result {
		private final Status status;

		SendMessageResult(Status status) {
			this.status = status;
		}

		@Override
		public Status getStatus() {
			return status;
		}
	}

	MessageApi() {
	}

	public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
		DataLayer.of(client).addListener(client, listener, false);
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
		DataLayer.of(client).removeListener(client, listener, false);
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		// Sending always succeeds here, even for an unknown nodeId, unlike Play services.
		DataLayer.of(client).send(client, new MessageEvent(path, data), null);
		return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(0)));
	}
}
