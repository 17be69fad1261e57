/*
 * Pairs Uber products with their prices and looks up a price by product id.
 */
package cn.dorrolor.riders.uber.dto;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.riders.uber.endpoints.models.prices.Price;
import cn.dorrolor.riders.uber.endpoints.models.products.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * uber返回结果的封装
 */
public class UberProductResultDTO extends BaseResult {
	private static final long serialVersionUID = 4173364704257886561L;
	public static final String TAG = UberProductResultDTO.class.getSimpleName();

	public List<Product> products;
	public List<Price> prices;

	private Map<String, Price> priceMap;

	public Price find(String productId) {
		// Built once on the first call, so prices must already be set and later changes to it are
		// ignored; a repeated id keeps its last price, and an unknown id gives null.
		if(priceMap == null) {
			priceMap = new HashMap<>();
			for(Price price : prices) {
				priceMap.put(price.getProductId(), price);
			}
		}
		return priceMap.get(productId);
	}

}
