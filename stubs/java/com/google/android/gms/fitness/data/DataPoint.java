// Stand-in for Google Play services' Fitness DataPoint: field values at one time.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public final class DataPoint {

	private final Map<Field, Value> values = new HashMap<Field, Value>();

	public Value getValue(Field field) {
		return values.get(field);
	}
}
