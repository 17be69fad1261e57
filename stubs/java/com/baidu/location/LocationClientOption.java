// Stand-in for the Baidu location SDK (com.baidu.location): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;

	/** With GPS closed (the default) only the network's fixes are taken. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	boolean isOpenGps() {
		return openGps;
	}
}
