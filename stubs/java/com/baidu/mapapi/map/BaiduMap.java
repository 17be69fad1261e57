// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the state of a MapView (centre, zoom,
// markers) and its listeners.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	OnMapLongClickListener onMapLongClickListener;
	OnMapTouchListener onMapTouchListener;

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** There is no location layer here: the device's position is shown as a marker by the caller. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		onMapTouchListener = listener;
	}

	/**
	 * Only markers are kept here; the SDK's map also takes polylines, circles and other overlays.
	 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		markers.add((Marker) overlay);
		view.invalidate();
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.invalidate();
	}

	void remove(Overlay overlay) {
		markers.remove(overlay);
		view.invalidate();
	}
}
