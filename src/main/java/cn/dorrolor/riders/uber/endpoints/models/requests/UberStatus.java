package cn.dorrolor.riders.uber.endpoints.models.requests;

import com.google.gson.annotations.SerializedName;

/**
 * A ride request's status; Gson reads and writes Uber's strings, fastjson the constant names.
 */
public enum UberStatus {
    @SerializedName("processing")
    PROCESSING("processing"),
    @SerializedName("no_drivers_available")
    NO_DRIVERS_AVAILABLE("no_drivers_available"),
    @SerializedName("accepted")
    ACCEPTED("accepted"),
    @SerializedName("arriving")
    ARRIVING("arriving"),
    @SerializedName("in_progress")
    IN_PROGRESS("in_progress"),
    /**
     * fastjson writes this constant as DRIVER_CANCELLED, while Gson and parseFrom use
     * "driver_canceled" with one l. Renaming the constant changes what fastjson stores.
     */
    @SerializedName("driver_canceled")
    DRIVER_CANCELLED("driver_canceled"),
    @SerializedName("rider_canceled")
    RIDER_CANCELED("rider_canceled"),
    @SerializedName("completed")
    COMPLETED("completed");

    private final String value;

    UberStatus(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * The status whose Uber string is given, or null when none is.
     */
    public static UberStatus parseFrom(String value) {
        for (UberStatus status : values()) {
            // Comparing from the constant's side means a null argument gives null instead of
            // throwing.
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
