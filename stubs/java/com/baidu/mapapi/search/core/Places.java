// Stand-in for the Baidu place search service (com.baidu.mapapi.search): the small place table in
// stubs/data/places.json, in the map's coordinates.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the place table once, from a path relative to the working directory, and keeps it. If
 * reading fails, the table stays partial or empty. Baidu's search instead queries its online
 * service.
 */
public class Places {
	private static List<Place> places;

	public static class Place {
		public final String name;
		public final String city;
		public final String district;
		public final LatLng pt;

		Place(String name, String city, String district, LatLng pt) {
			this.name = name;
			this.city = city;
			this.district = district;
			this.pt = pt;
		}
	}

	public static synchronized List<Place> all() {
		if (places == null) {
			places = new ArrayList<Place>();
			try {
				JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/places.json")), "UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject p = array.getJSONObject(i);
					places.add(new Place(p.getString("name"), p.getString("city"), p.getString("district"),
							new LatLng(p.getDouble("lat"), p.getDouble("lng"))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return places;
	}

	/** The place closest to pt, or null when none is within maxMetres. */
	public static Place nearest(LatLng pt, double maxMetres) {
		Place nearest = null;
		for (Place place : all()) {
			if (distance(pt, place.pt) <= maxMetres && (nearest == null || distance(pt, place.pt) < distance(pt, nearest.pt))) {
				nearest = place;
			}
		}
		return nearest;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
