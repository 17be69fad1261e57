package cn.dorrolor.riders.uber.endpoints.models.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A ride request with its driver, vehicle and places; eta in minutes, place etas in seconds.
 * Read by Gson from Uber's answer and by fastjson on the watch, so it keeps getter/setter pairs
 * and static nested types.
 */
public class UberRequest implements Serializable {
    private static final long serialVersionUID = 5208163357386213452L;

    @SerializedName("request_id")
    private String requestId;
    private UberStatus status;
    private int eta;
    @SerializedName("surge_multiplier")
    private double surgeMultiplier;
    private Location location;
    private Location pickup;
    private Location destination;
    private Driver driver;
    private Vehicle vehicle;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public UberStatus getStatus() {
        return status;
    }

    public void setStatus(UberStatus status) {
        this.status = status;
    }

    public int getEta() {
        return eta;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        this.surgeMultiplier = surgeMultiplier;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getPickup() {
        return pickup;
    }

    public void setPickup(Location pickup) {
        this.pickup = pickup;
    }

    public Location getDestination() {
        return destination;
    }

    public void setDestination(Location destination) {
        this.destination = destination;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * The car's place (with its bearing) or the pickup or destination (with its eta).
     */
    public static class Location implements Serializable {
        private static final long serialVersionUID = -1573325950736401386L;

        private double latitude;
        private double longitude;
        private int bearing;
        private int eta;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public int getBearing() {
            return bearing;
        }

        public void setBearing(int bearing) {
            this.bearing = bearing;
        }

        public int getEta() {
            return eta;
        }

        public void setEta(int eta) {
            this.eta = eta;
        }
    }

    public static class Driver implements Serializable {
        private static final long serialVersionUID = 4410787327045418424L;

        @SerializedName("phone_number")
        private String phoneNumber;
        private double rating;
        @SerializedName("picture_url")
        private String pictureUrl;
        private String name;

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public double getRating() {
            return rating;
        }

        public void setRating(double rating) {
            this.rating = rating;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Vehicle implements Serializable {
        private static final long serialVersionUID = -5290846427567826376L;

        private String make;
        private String model;
        @SerializedName("license_plate")
        private String licensePlate;
        @SerializedName("picture_url")
        private String pictureUrl;

        public String getMake() {
            return make;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getLicensePlate() {
            return licensePlate;
        }

        public void setLicensePlate(String licensePlate) {
            this.licensePlate = licensePlate;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }
    }
}
