package com.gallevio.photogrid.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store details: its id and its price in the user's currency.
 */
public class SkuDetails {
    private final String productId;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        productId = o.getString("productId");
        price = o.optString("price");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
