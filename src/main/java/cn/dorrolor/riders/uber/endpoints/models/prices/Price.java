package cn.dorrolor.riders.uber.endpoints.models.prices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A product's price estimate for a trip; duration in seconds.
 */
public class Price implements Serializable {
    private static final long serialVersionUID = 3049652419519587233L;

    @SerializedName("product_id")
    private String productId;
    private String estimate;
    private int duration;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getEstimate() {
        return estimate;
    }

    public void setEstimate(String estimate) {
        this.estimate = estimate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
