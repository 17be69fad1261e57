/*
 * Retrofit interface for the sandbox PUT calls. Each takes a product or request id as a path part
 * and a body object serialized to JSON, and passes the raw Response to its Callback because no
 * answer body is converted.
 */
package cn.dorrolor.riders.uber.sandbox.service;

import cn.dorrolor.riders.uber.sandbox.models.SandboxProductBody;
import cn.dorrolor.riders.uber.sandbox.models.SandboxRequestBody;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Sandbox endpoints: set a product's surge and driver availability, or move a request's status.
 */
public interface UberSandboxService {

    @PUT("/v1/sandbox/products/{product_id}")
    void putProducts(@Path("product_id") String productId, @Body SandboxProductBody body,
                     Callback<Response> callback);

    @PUT("/v1/sandbox/requests/{request_id}")
    void putRequest(@Path("request_id") String requestId, @Body SandboxRequestBody body,
                    Callback<Response> callback);
}
