// Stand-in for Google Play services' Fitness Value: one field's value in a data point.
package com.google.android.gms.fitness.data;

public final class Value {

	private final int value;

	Value(int value) {
		this.value = value;
	}

	public int asInt() {
		return value;
	}
}
