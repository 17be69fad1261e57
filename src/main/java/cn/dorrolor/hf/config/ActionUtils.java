/*
 * Holds only string constants and has no methods or state, so callers read these values directly.
 * Each action, request and response value is the prefix "/dida/cn.dorrolor.wear." followed by an
 * upper-case name. Each file path value sits under "/dida/". Changing any value also changes what
 * the code that compares or sends that string will match.
 */
package cn.dorrolor.hf.config;

/**
 * provide action in whole package
 */
public class ActionUtils {
    public static final String ACTION_WEAR_START = "/dida/cn.dorrolor.wear.APP_START";
    public static final String ACTION_WATCHFACE_CHANGED_SUCCESS = "/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS";
    /**
     * The part after the prefix here is "ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH", which starts
     * with "ACTION_" unlike its neighbours. Edit it only together with the code that matches the
     * exact text.
     */
    public static final String ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH = "/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH";
    public static final String ACTION_WATCHFACE_CHANGED_FAIL = "/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL";
    public static final String ACTION_WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL = "/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL";
    /**
     * Like the value above, the part after the prefix keeps the leading "ACTION_", so it does not
     * follow the pattern of the other failure values.
     */
    public static final String ACTION_WATCHFACE_CHANGED_FAIL_FOR_NO_MORE_ROM = "/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_FAIL_FOR_NO_MORE_ROM";
    public static final String ACTION_WATCHFACE_SAVE_SUCCESS = "/dida/cn.dorrolor.wear.WATCHFACE_SAVE_SUCCESS";
    public static final String RESPONSE_PHONE_NOT_AUTHORIZED = "/dida/cn.dorrolor.wear.RESPONSE_PHONE_NOT_AUTHORIZED";
    public static final String RESPONSE_PHONE_NUMBER_INVALID = "/dida/cn.dorrolor.wear.RESPONSE_PHONE_NUMBER_INVALID";

    public static final String REQUEST_PHONE_BASE_INFO = "/dida/cn.dorrolor.wear.REQUEST_PHONE_BASE_INFO";
    public static final String REQUEST_MAKE_TELEPHONE_CALL = "/dida/cn.dorrolor.wear.REQUEST_MAKE_TELEPHONE_CALL";
    public static final String REQUEST_UBER_PRODUCTS = "/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS";
    /**
     * The value extends the value of REQUEST_UBER_PRODUCTS by "_AGAIN". A prefix or startsWith
     * test on ".../REQUEST_UBER_PRODUCTS" would also accept this one, so only exact equality tells
     * the two apart. The same holds for REQUEST_UBER_START_REQUEST and its "_AGAIN" form.
     */
    public static final String REQUEST_UBER_PRODUCTS_AGAIN = "/dida/cn.dorrolor.wear.REQUEST_UBER_PRODUCTS_AGAIN";
    public static final String REQUEST_UBER_START_REQUEST = "/dida/cn.dorrolor.wear.REQUEST_UBER_START_REQUEST";
    public static final String REQUEST_UBER_START_REQUEST_AGAIN = "/dida/cn.dorrolor.wear.REQUEST_UBER_START_REQUEST_AGAIN";
    public static final String REQUEST_WEATHER_INFO = "/dida/cn.dorrolor.wear.REQUEST_WEATHER_INFO";
    public static final String REQUEST_UBER_UPDATE_RIDE_DETAIL = "/dida/cn.dorrolor.wear.REQUEST_UBER_UPDATE_RIDE_DETAIL";
    public static final String REQUEST_UBER_FORCE_UPDATE_RIDE_DETAIL = "/dida/cn.dorrolor.wear.REQUEST_UBER_FORCE_UPDATE_RIDE_DETAIL";
    public static final String REQUEST_UBER_CANCEL_RIDE = "/dida/cn.dorrolor.wear.REQUEST_UBER_CANCEL_RIDE";

    //uber response action
    public static final String RESPONSE_UBER_DESTINATION_NOT_FOUND = "/dida/cn.dorrolor.wear.RESPONSE_UBER_DESTINATION_NOT_FOUND";
    /**
     * These response values use the same prefix as the requests, so only the name after
     * "cn.dorrolor.wear." separates an Uber reply from a request.
     */
    public static final String RESPONSE_UBER_DESTINATION_INIT_SUCCESS = "/dida/cn.dorrolor.wear.RESPONSE_UBER_DESTINATION_INIT_SUCCESS";
    public static final String RESPONSE_UBER_EXTEND_ADDRESS1_NOT_AVAILABEL = "/dida/cn.dorrolor.wear.RESPONSE_UBER_EXTEND_ADDRESS1_NOT_AVAILABEL";
    public static final String RESPONSE_UBER_EXTEND_ADDRESS2_NOT_AVAILABEL = "/dida/cn.dorrolor.wear.RESPONSE_UBER_EXTEND_ADDRESS2_NOT_AVAILABEL";
    public static final String RESPONSE_UBER_PRODUCTS_NOT_FOUND = "/dida/cn.dorrolor.wear.RESPONSE_UBER_PRODUCTS_NOT_FOUND";
    public static final String RESPONSE_UBER_RIDE_DETAIL_NOT_FOUND = "/dida/cn.dorrolor.wear.RESPONSE_UBER_RIDE_DETAIL_NOT_FOUND";
    public static final String RESPONSE_UBER_LOCATION_NOT_FOUND = "/dida/cn.dorrolor.wear.RESPONSE_UBER_LOCATION_NOT_FOUND";
    public static final String RESPONSE_UBER_REQUESTING_INVALID = "/dida/cn.dorrolor.wear.RESPONSE_UBER_REQUESTING_INVALID";
    public static final String RESPONSE_UBER_DRIVER_CANCELED = "/dida/cn.dorrolor.wear.RESPONSE_UBER_DRIVER_CANCELED";
    public static final String RESPONSE_UBER_CALL_DRIVER_SUCCESS = "/dida/cn.dorrolor.wear.RESPONSE_UBER_CALL_DRIVER_SUCCESS";
    public static final String RESPONSE_UBER_NO_DRIVER_AVAILABEL = "/dida/cn.dorrolor.wear.RESPONSE_UBER_NO_DRIVER_AVAILABEL";
    public static final String RESPONSE_UBER_COMPLETED = "/dida/cn.dorrolor.wear.RESPONSE_UBER_COMPLETED";
    public static final String RESPONSE_UBER_CANCEL_SUCCESS = "/dida/cn.dorrolor.wear.RESPONSE_UBER_CANCEL_SUCCESS";
    public static final String RESPONSE_UBER_CANCEL_FAILED = "/dida/cn.dorrolor.wear.RESPONSE_UBER_CANCEL_FAILED";

    //file path
    public static final String PATH_ZIP = "/dida/zip";
    public static final String PATH_FILE = "/dida/file";
    public static final String PATH_IMAGE = "/dida/image";
    public static final String PATH_JSON = "/dida/data/json";
    /**
     * Both this value and PATH_JSON_CONTENT begin with the value of PATH_JSON, for example
     * "/dida/data/json/tag". Any test that matches on PATH_JSON as a prefix therefore also catches
     * them, and tests must run in a given order to tell them apart.
     */
    public static final String PATH_JSON_TAG = "/dida/data/json/tag";
    public static final String PATH_JSON_CONTENT = "/dida/data/json/content";
    public static final String PATH_MESSAGE = "/dida/data/message";
    public static final String PATH_WATCHFACE_PACKAGE = "/dida/foxclock/watchface/zip";
    /**
     * The driver photo path shares the "/dida/uber/product/" prefix with PATH_UBER_PRODUCT_IMAGE.
     * The car photo path does not share it.
     */
    public static final String PATH_UBER_DRIVER_PHOTO = "/dida/uber/product/photo";
    public static final String PATH_UBER_CAR_PHOTO = "/dida/uber/car/photo";
    public static final String PATH_UBER_PRODUCT_IMAGE = "/dida/uber/product/image";

    //key
    public static final String KEY_LAST_APP_VERSION_CODE = "key_last_app_version_code";

    /**
     * Follows the same prefix pattern as the requests above, even though it is declared after the
     * key constant.
     */
    public static final String REQUEST_WATCH_INFO = "/dida/cn.dorrolor.wear.REQUEST_WATCH_INFO";
    /**
     * Its name mirrors REQUEST_WEATHER_INFO, but the two values differ only in "REQUEST_" versus
     * "RESPONSE_" after the prefix.
     */
    public static final String RESPONSE_WEATHER_INFO = "/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO";


}
