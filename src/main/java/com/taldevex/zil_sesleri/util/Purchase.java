package com.taldevex.zil_sesleri.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it in its JSON purchase data. */
public class Purchase {
    String mSku;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        // Only productId is kept. JSON without it throws JSONException, which callers turn into a
        // bad response.
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
