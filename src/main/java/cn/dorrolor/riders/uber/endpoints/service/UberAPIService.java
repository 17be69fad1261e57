/*
 * Declares the rider calls of the Uber REST API as a Retrofit interface. Each method maps one HTTP
 * verb and path, and fills query, path or body parts from its arguments. It returns void and hands
 * the parsed answer or the failure to its Callback instead. The two ride request calls share
 * RideRequestBody, and the id of a created request is the path part for getRequestDetails and
 * deleteRequest.
 */
package cn.dorrolor.riders.uber.endpoints.service;

import cn.dorrolor.riders.uber.endpoints.models.prices.Prices;
import cn.dorrolor.riders.uber.endpoints.models.products.Products;
import cn.dorrolor.riders.uber.endpoints.models.requests.EstimateRequest.Estimate;
import cn.dorrolor.riders.uber.endpoints.models.requests.RideRequestBody;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberRequest;
import cn.dorrolor.riders.uber.endpoints.models.user.UserProfile;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Rider endpoints of the Uber API.
 */
public interface UberAPIService {

    @GET("/v1/me")
    void getUserProfile(Callback<UserProfile> callback);

    @GET("/v1/products")
    void getProducts(@Query("latitude") double latitude,
                     @Query("longitude") double longitude,
                     Callback<Products> callback);

    /**
     * Both points go out as four separate query parameters in decimal degrees, under the names
     * given here.
     */
    @GET("/v1/estimates/price")
    void getPriceEstimates(@Query("start_latitude") double startLatitude,
                           @Query("start_longitude") double startLongitude,
                           @Query("end_latitude") double endLatitude,
                           @Query("end_longitude") double endLongitude,
                           Callback<Prices> callback);

    @POST("/v1/requests/estimate")
    void getRequestEstimate(@Body RideRequestBody body, Callback<Estimate> callback);

    /**
     * Fails with 409 when the surge needs confirming or no driver is free.
     */
    @POST("/v1/requests")
    void postRequest(@Body RideRequestBody body, Callback<UberRequest> callback);

    @GET("/v1/requests/{request_id}")
    void getRequestDetails(@Path("request_id") String requestId, Callback<UberRequest> callback);

    /**
     * Callback<Response> takes the raw HTTP response, as no answer body is converted here.
     */
    @DELETE("/v1/requests/{request_id}")
    void deleteRequest(@Path("request_id") String requestId, Callback<Response> callback);
}
