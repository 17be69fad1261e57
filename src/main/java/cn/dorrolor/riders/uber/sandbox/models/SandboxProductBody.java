/*
 * Body of the sandbox product PUT. Gson writes each field under its SerializedName, and by default
 * it leaves a null field out of the JSON.
 */
package cn.dorrolor.riders.uber.sandbox.models;

import com.google.gson.annotations.SerializedName;

public class SandboxProductBody {
    @SerializedName("surge_multiplier")
    private Float surgeMultiplier;
    @SerializedName("drivers_available")
    private Boolean driversAvailable;

    public SandboxProductBody(Float surgeMultiplier, Boolean driversAvailable) {
        this.surgeMultiplier = surgeMultiplier;
        this.driversAvailable = driversAvailable;
    }
}
