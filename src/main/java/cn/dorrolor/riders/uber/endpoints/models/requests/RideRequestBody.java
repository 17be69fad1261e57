package cn.dorrolor.riders.uber.endpoints.models.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a ride request and of its estimate; the surge confirmation is left out when null.
 */
public class RideRequestBody {
    @SerializedName("product_id")
    private String productId;
    @SerializedName("start_latitude")
    private double startLatitude;
    @SerializedName("start_longitude")
    private double startLongitude;
    @SerializedName("end_latitude")
    private double endLatitude;
    @SerializedName("end_longitude")
    private double endLongitude;
    @SerializedName("surge_confirmation_id")
    private String surgeConfirmationId;

    public RideRequestBody(String productId, double startLatitude, double startLongitude,
                           double endLatitude, double endLongitude, String surgeConfirmationId) {
        this.productId = productId;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.surgeConfirmationId = surgeConfirmationId;
    }
}
