// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a map without tiles. It draws the markers
// around the centre on a plain background, reports touches and turns a long press into the point
// under the finger.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws only the markers, on a plain background with no map tiles and a flat projection around the
 * centre, unlike Baidu's MapView. Drags and pinches never move or zoom the map here; only long
 * presses and raw touches reach the listeners.
 */
public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final GestureDetector gestures;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFEAE6DF);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (map.onMapLongClickListener != null) map.onMapLongClickListener.onMapLongClick(pointAt(e.getX(), e.getY()));
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.onMapTouchListener != null) map.onMapTouchListener.onTouch(event);
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<Marker> markers = new ArrayList<Marker>(map.markers);
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.options.zIndex - b.options.zIndex;
			}
		});
		for (Marker marker : markers) {
			Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.options.icon.resId);
			if (icon == null) continue;
			LatLng p = marker.options.position;
			float x = getWidth() / 2f + (float) ((p.longitude - map.status.target.longitude) / degreesPerPixel());
			float y = getHeight() / 2f - (float) ((p.latitude - map.status.target.latitude) / latitudeDegreesPerPixel());
			canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
		}
	}

	private LatLng pointAt(float x, float y) {
		return new LatLng(map.status.target.latitude - (y - getHeight() / 2f) * latitudeDegreesPerPixel(),
				map.status.target.longitude + (x - getWidth() / 2f) * degreesPerPixel());
	}

	/** Longitude per pixel of a 256-pixel world at the zoom level. */
	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, map.status.zoom));
	}

	private double latitudeDegreesPerPixel() {
		return degreesPerPixel() * Math.cos(Math.toRadians(map.status.target.latitude));
	}
}
