// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid): the callbacks of a request,
// delivered on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

	/**
	 * Unlike Netroid's Listener, this stub has no onPreExecute or onFinish callbacks, so nothing
	 * is called before or after a request.
	 */
	public abstract void onSuccess(T response);

	public void onError(NetroidError error) {
	}

	public void onCancel() {
	}

	public void onProgressChange(long fileSize, long downloadedSize) {
	}
}
