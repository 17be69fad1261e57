package cn.dorrolor.hf.net.helper;

/**
 * Features of a watch face; their ids appear in a face's features string.
 */
public enum WatchfaceFeature {
    WEATHER("WEATHER"),
    PM25("PM25"),
    PHONE_BATTERY_LEVEL("PHONE_BATTERY_LEVEL"),
    PHONE_BATTERY_TEMP("PHONE_BATTERY_TEMP"),
    PHONE_CHARGING_STATUS("PHONE_CHARGING_STATUS"),
    PHONE_WIFI("PHONE_WIFI"),
    MISSED_CALLS("MISSED_CALLS"),
    MISSED_SMS("MISSED_SMS"),
    STEP_COUNTER("STEP_COUNTER"),
    ANIMATION("ANIMATION"),
    INTERACTIVE("INTERACTIVE");

    /**
     * id equals name() for every constant; keep id unchanged if a constant is renamed, since ids
     * appear in faces' features strings.
     */
    public final String id;

    WatchfaceFeature(String id) {
        this.id = id;
    }
}
