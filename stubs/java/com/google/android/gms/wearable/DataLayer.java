// Stand-in for the Wearable Data Layer link between phone and watch. Here both programs run in one
// process, so the link is a bus: what one GoogleApiClient sends (a message or a data item) is
// handed, on the main looper, to the listeners that other connected clients registered and to the
// WearableListenerServices the manifest declares (action BIND_LISTENER), each created once and kept.
// Every side sees the other as the one node PEER. A new Application (a new program or test run)
// starts a new bus.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

final class DataLayer {

	static final String PEER = "peer";
	private static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

	private static DataLayer current;

	private final Context app;
	private final List<Object[]> messageListeners = new ArrayList<Object[]>();
	private final List<Object[]> dataListeners = new ArrayList<Object[]>();
	private List<WearableListenerService> services;

	private DataLayer(Context app) {
		this.app = app;
	}

	static synchronized DataLayer of(GoogleApiClient client) {
		Context app = client.getContext().getApplicationContext();
		if (current == null || current.app != app) {
			current = new DataLayer(app);
		}
		return current;
	}

	void addListener(GoogleApiClient client, Object listener, boolean data) {
		List<Object[]> list = data ? dataListeners : messageListeners;
		synchronized (list) {
			list.add(new Object[]{client, listener});
		}
	}

	void removeListener(GoogleApiClient client, Object listener, boolean data) {
		List<Object[]> list = data ? dataListeners : messageListeners;
		synchronized (list) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i)[0] == client && list.get(i)[1] == listener) {
					list.remove(i);
				}
			}
		}
	}

	/** Hands the message or the data events to every receiver but the sender, on the main looper. */
	void send(final GoogleApiClient sender, final MessageEvent message, final DataEventBuffer data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<Object[]> list = message != null ? messageListeners : dataListeners;
				List<Object[]> receivers;
				synchronized (list) {
					receivers = new ArrayList<Object[]>(list);
				}
				for (Object[] r : receivers) {
					GoogleApiClient client = (GoogleApiClient) r[0];
					if (client == sender || !client.isConnected()) {
						continue;
					}
					if (message != null) {
						((MessageApi.MessageListener) r[1]).onMessageReceived(message);
					} else {
						((DataApi.DataListener) r[1]).onDataChanged(data);
					}
				}
				for (WearableListenerService s : services()) {
					if (s == sender.getContext()) {
						continue;
					}
					if (message != null) {
						s.onMessageReceived(message);
					} else {
						s.onDataChanged(data);
					}
				}
			}
		});
	}

	/** Creates the declared listener services the first time something is sent (main thread). */
	private List<WearableListenerService> services() {
		if (services == null) {
			services = new ArrayList<WearableListenerService>();
			Intent intent = new Intent(BIND_LISTENER).setPackage(app.getPackageName());
			for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
				try {
					WearableListenerService s = (WearableListenerService) app.getClassLoader()
							.loadClass(info.serviceInfo.name).newInstance();
					s.start(app);
					services.add(s);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return services;
	}
}
