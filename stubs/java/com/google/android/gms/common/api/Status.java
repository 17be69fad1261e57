// Stand-in for Google Play services' Status: a status code (0 or below is success); no
// status here carries a message.
package com.google.android.gms.common.api;

public class Status implements Result {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return null;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
