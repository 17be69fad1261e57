// Stand-in for the Baidu place suggestion service (com.baidu.mapapi.search.sug): suggests the places
// of the place table whose name, district or city contains the keyword, those in the given city
// first, then the nearest to the given point. Results come on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SuggestionSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void requestSuggestion(final SuggestionSearchOption option) {
		List<Places.Place> found = new ArrayList<Places.Place>();
		for (Places.Place place : Places.all()) {
			if ((place.name + place.district + place.city).contains(option.keyword)) found.add(place);
		}
		Collections.sort(found, new Comparator<Places.Place>() {
			@Override
			public int compare(Places.Place a, Places.Place b) {
				boolean aInCity = a.city.equals(option.city);
				if (aInCity != b.city.equals(option.city)) return aInCity ? -1 : 1;
				if (option.location == null) return 0;
				return Double.compare(Places.distance(option.location, a.pt), Places.distance(option.location, b.pt));
			}
		});
		List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Places.Place place : found) {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = place.name;
			info.city = place.city;
			info.district = place.district;
			info.pt = place.pt;
			suggestions.add(info);
		}
		final SuggestionResult result = new SuggestionResult(suggestions);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onGetSuggestionResult(result);
			}
		});
	}

	/** Later results are dropped. */
	public void destroy() {
		listener = null;
	}
}
