package cn.dorrolor.riders.uber.endpoints.models.requests.EstimateRequest;

import com.google.gson.annotations.SerializedName;

/**
 * The fare of a request estimate; a surge confirmation id comes only when the surge is above 1.
 */
public class EstimatePrice {
    @SerializedName("surge_confirmation_id")
    private String surgeConfirmationId;
    @SerializedName("surge_multiplier")
    private double surgeMultiplier;
    private int minimum;
    @SerializedName("low_estimate")
    private int lowEstimate;
    @SerializedName("high_estimate")
    private int highEstimate;
    private String display;

    public String getSurgeConfirmationId() {
        return surgeConfirmationId;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getLowEstimate() {
        return lowEstimate;
    }

    public int getHighEstimate() {
        return highEstimate;
    }

    public String getDisplay() {
        return display;
    }
}
