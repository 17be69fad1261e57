/*
 * Trip part of an estimate, filled by Gson from snake_case JSON keys into a distance unit, a
 * whole-number duration and a fractional distance estimate. Keys absent from the JSON leave null
 * or zero, and the getters and setters only read and write the fields.
 */
package cn.dorrolor.riders.uber.endpoints.models.requests.EstimateRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Trip implements Serializable {
    private static final long serialVersionUID = -6441741432340250149L;

    @SerializedName("distance_unit")
    @Expose
    private String distanceUnit;
    @SerializedName("duration_estimate")
    @Expose
    private int durationEstimate;
    @SerializedName("distance_estimate")
    @Expose
    private double distanceEstimate;

    /**
     * 
     * @return
     *     The distanceUnit
     */
    public String getDistanceUnit() {
        return distanceUnit;
    }

    /**
     * 
     * @param distanceUnit
     *     The distance_unit
     */
    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * 
     * @return
     *     The durationEstimate
     */
    public int getDurationEstimate() {
        return durationEstimate;
    }

    /**
     * 
     * @param durationEstimate
     *     The duration_estimate
     */
    public void setDurationEstimate(int durationEstimate) {
        this.durationEstimate = durationEstimate;
    }

    /**
     * 
     * @return
     *     The distanceEstimate
     */
    public double getDistanceEstimate() {
        return distanceEstimate;
    }

    /**
     * 
     * @param distanceEstimate
     *     The distance_estimate
     */
    public void setDistanceEstimate(double distanceEstimate) {
        this.distanceEstimate = distanceEstimate;
    }

}
