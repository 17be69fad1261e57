/*
 * Retrofit interface for Uber's OAuth endpoints: exchanging an authorization code for an
 * AccessToken, refreshing it, and revoking a token. Every argument goes out as a query parameter
 * on a POST, and the caller supplies the grant type.
 */
package cn.dorrolor.riders.uber.auth.service;

import cn.dorrolor.riders.uber.auth.models.AccessToken;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Auth Service
 */
public interface UberAuthService {

    /**
     * Blocking form: it returns the parsed token on the calling thread, so it belongs off the
     * Android main thread.
     */
    @POST("/oauth/v2/token")
    AccessToken getAuthToken(@Query("client_secret") String secret,
                             @Query("client_id") String id,
                             @Query("grant_type") String grant,
                             @Query("code") String code,
                             @Query("redirect_uri") String redirect_uri);

    /**
     * Same request as above, but Retrofit runs it in the background and hands the token or error
     * to the callback.
     */
    @POST("/oauth/v2/token")
    void getAuthToken(@Query("client_secret") String secret,
                             @Query("client_id") String id,
                             @Query("grant_type") String grant,
                             @Query("code") String code,
                             @Query("redirect_uri") String redirect_uri,
                      Callback<AccessToken> callback);

    @POST("/oauth/revoke")
    void revokeToken(@Query("client_secret") String secret,
                     @Query("client_id") String id,
                     @Query("token") String code,
                     Callback<Response> callback);

    /**
     * Reuses the token endpoint, sending refresh_token in place of an authorization code.
     */
    @POST("/oauth/v2/token")
    void getRefreshToken(@Query("client_secret") String secret,
                             @Query("client_id") String id,
                             @Query("grant_type") String grant,
                             @Query("redirect_uri") String redirect_uri,
                         @Query("refresh_token") String refresh_token,
                      Callback<AccessToken> callback);

}
