package cn.dorrolor.riders.uber.endpoints.models.requests.EstimateRequest;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of POST /v1/requests/estimate; pickup estimate in minutes.
 */
public class Estimate {
    private EstimatePrice price;
    private Trip trip;
    @SerializedName("pickup_estimate")
    private int pickupEstimate;

    public EstimatePrice getPrice() {
        return price;
    }

    public Trip getTrip() {
        return trip;
    }

    public int getPickupEstimate() {
        return pickupEstimate;
    }
}
