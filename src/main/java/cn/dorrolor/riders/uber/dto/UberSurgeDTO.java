/*
 * Holds a surge quote for one product: confirmation id, multiplier, minimum, low and high
 * estimates as whole numbers, and display text.
 */
package cn.dorrolor.riders.uber.dto;

import cn.dorrolor.foxutils.net.BaseResult;

public class UberSurgeDTO extends BaseResult {
	private static final long serialVersionUID = 3444568074645449497L;
	public static final String TAG = UberSurgeDTO.class.getSimpleName();


	public String surgeConfirmationId;
	public String productId;
	public double surgeMultiplier;
	public int minimum;
	public int lowEstimate;
	public int highEstimate;
	public String display;

}
