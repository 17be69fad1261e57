// Stand-in for Google Play services' Fitness DataType.
package com.google.android.gms.fitness.data;

public final class DataType {

	public static final DataType TYPE_STEP_COUNT_DELTA = new DataType();
}
