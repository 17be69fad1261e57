package cn.dorrolor.riders.uber.sandbox.models;

import cn.dorrolor.riders.uber.endpoints.models.requests.UberStatus;

/**
 * Gson writes the status as its Uber string.
 */
public class SandboxRequestBody {
    /**
     * The only field sent; a null status leaves an empty object.
     */
    private UberStatus status;

    public SandboxRequestBody(UberStatus status) {
        this.status = status;
    }
}
