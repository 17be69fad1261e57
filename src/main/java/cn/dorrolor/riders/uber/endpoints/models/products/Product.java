package cn.dorrolor.riders.uber.endpoints.models.products;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A ride product. Read by Gson from Uber's answer and by fastjson on the watch, so it keeps
 * getter/setter pairs and a static nested type.
 */
public class Product implements Serializable {
    private static final long serialVersionUID = -2046425813632925484L;

    @SerializedName("product_id")
    private String productId;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("short_description")
    private String shortDescription;
    private String image;
    @SerializedName("price_details")
    private PriceDetails priceDetails;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public PriceDetails getPriceDetails() {
        return priceDetails;
    }

    public void setPriceDetails(PriceDetails priceDetails) {
        this.priceDetails = priceDetails;
    }

    public static class PriceDetails implements Serializable {
        private static final long serialVersionUID = 6204953196346460237L;

        private double base;
        @SerializedName("cost_per_distance")
        private double costPerDistance;
        @SerializedName("cost_per_minute")
        private double costPerMinute;

        public double getBase() {
            return base;
        }

        public void setBase(double base) {
            this.base = base;
        }

        public double getCostPerDistance() {
            return costPerDistance;
        }

        public void setCostPerDistance(double costPerDistance) {
            this.costPerDistance = costPerDistance;
        }

        public double getCostPerMinute() {
            return costPerMinute;
        }

        public void setCostPerMinute(double costPerMinute) {
            this.costPerMinute = costPerMinute;
        }
    }
}
