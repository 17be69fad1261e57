package cn.dorrolor.riders.uber.endpoints.models.products;

import java.util.List;

/**
 * The answer of GET /v1/products.
 */
public class Products {
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
