/*
 * Posts the username and platform to the token endpoint through the injected Request and reports
 * the outcome to an optional listener. A reply counts as success only when its code is 0 and it
 * carries a non-empty token. Any other reply, or an error response, reports failure and leaves the
 * stored token as it was.
 */
package cn.dorrolor.hf.net;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the access token for a signed-in account and stores it in key_access_token, which
 * Request sends with every call to the backend.
 */
public class Oauth2Request {

    public static final String TOKEN_URL = "/oauth2/token.koala";

    @Inject
    private Request request;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    private OnAccessTokenRequestListener onAccessTokenRequestListener;

    /**
     * Guice fills request and sharedPreferenceUtils after this constructor returns, so they can be
     * used from authorize onward but not inside the constructor.
     */
    @Inject
    public Oauth2Request() {
    }

    /**
     * @param username the account name the login answered with
     * @param platform the platform the account signed in through
     */
    public void authorize(String username, String platform) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("platform", platform);
        request.post(TOKEN_URL, AccessTokenResult.class, params, new Response.Listener<AccessTokenResult>() {
            @Override
            public void onResponse(AccessTokenResult result) {
                boolean isSuccess = result.code == 0 && !StringUtils.isEmpty(result.accessToken);
                if (isSuccess) {
                    // The token is stored before the listener is told, so a listener can already
                    // read the new token.
                    sharedPreferenceUtils.put("key_access_token", result.accessToken);
                }
                notifyResult(isSuccess);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult result) {
                notifyResult(false);
            }
        });
    }

    /**
     * Without a listener the outcome is dropped.
     */
    private void notifyResult(boolean isSuccess) {
        if (onAccessTokenRequestListener != null) {
            onAccessTokenRequestListener.onAccessTokenResult(isSuccess);
        }
    }

    /**
     * Holds a single listener; setting it again replaces the old one.
     */
    public void setOnAccessTokenRequestListener(OnAccessTokenRequestListener onAccessTokenRequestListener) {
        this.onAccessTokenRequestListener = onAccessTokenRequestListener;
    }

    public interface OnAccessTokenRequestListener {
        void onAccessTokenResult(boolean isSuccess);
    }

    public static class AccessTokenResult extends BaseResult {
        public String accessToken;
    }
}
