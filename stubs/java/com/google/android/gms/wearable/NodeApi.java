// Stand-in for Google Play services' NodeApi: in this process the other side (phone or watch) is
// always there, as the one node DataLayer.PEER; it never connects or leaves later, so node
// listeners are never called.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class NodeApi {

	public interface NodeListener {
		void onPeerConnected(Node peer);

		void onPeerDisconnected(Node peer);
	}

	public static class GetConnectedNodesResult implements Result {
		private final List<Node> nodes;

		GetConnectedNodesResult(List<Node> nodes) {
			this.nodes = nodes;
		}

		public List<Node> getNodes() {
			return nodes;
		}

		@Override
		public Status getStatus() {
			return new Status(0);
		}
	}

	NodeApi() {
	}

	public PendingResult<Status> addListener(GoogleApiClient client, NodeListener listener) {
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<Status> removeListener(GoogleApiClient client, NodeListener listener) {
		return new PendingResult<Status>(new Status(0));
	}

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		return new PendingResult<GetConnectedNodesResult>(
				new GetConnectedNodesResult(Collections.singletonList(new Node(DataLayer.PEER))));
	}
}
