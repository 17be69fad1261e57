/*
 * Constant base addresses for Uber's sandbox, live API and OAuth login, plus the authorize page
 * and three OAuth scope names.
 */
package cn.dorrolor.riders.uber;

public class UberURLs {
    public final static String SANDBOX_URL = "https://sandbox-api.uber.com";

    public final static String API_URL = "https://api.uber.com";

    public final static String OAUTH_URL = "https://login.uber.com";

    public final static String AUTHORIZE_URL = "https://login.uber.com/oauth/v2/authorize";

    public final static String SCOPE_PROFILE = "profile";
    public final static String SCOPE_HISTORY_LITE = "history_lite";
    public final static String SCOPE_REQUEST = "request";
}
