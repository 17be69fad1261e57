// Stand-in for Google Play services' WearableListenerService: a service the manifest declares with
// the action com.google.android.gms.wearable.BIND_LISTENER. The in-process Data Layer (DataLayer)
// creates it on the application context and hands it the messages and data events the other side
// sends, on the main looper.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

	final void start(Context base) {
		attachBaseContext(base);
		onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null here; the Play services class returns a binder.
		return null;
	}

	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
