// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): something shown on a map.
package com.baidu.mapapi.map;

public abstract class Overlay {
	final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.remove(this);
	}
}
