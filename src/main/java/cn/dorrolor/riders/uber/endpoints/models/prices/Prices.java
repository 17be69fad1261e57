package cn.dorrolor.riders.uber.endpoints.models.prices;

import java.util.List;

/**
 * The answer of GET /v1/estimates/price.
 */
public class Prices {
    private List<Price> prices;

    public List<Price> getPrices() {
        return prices;
    }
}
