// Stand-in for Google Play services' FitnessStatusCodes (success codes are 0 or below).
package com.google.android.gms.fitness;

public class FitnessStatusCodes {

	public static final int SUCCESS_ALREADY_SUBSCRIBED = -5001;
}
