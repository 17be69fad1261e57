package cn.dorrolor.riders.uber.endpoints.models.requests.EstimateRequest;

/**
 * The answer of POST /v1/requests/estimate.
 */
public class Estimate {
    private EstimatePrice price;

    public EstimatePrice getPrice() {
        return price;
    }
}
