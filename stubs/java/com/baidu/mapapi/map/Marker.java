// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): an image pinned to a point of a map.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
	final MarkerOptions options;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map);
		// Unlike the Baidu SDK's Marker, this stub offers no getters such as getPosition.
		this.options = options;
	}
}
