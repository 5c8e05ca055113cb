// Stand-in for the Play Store's in-app billing service, a billing service: billing is supported,
// nothing is owned and no purchase completes by itself (the purchase screen answers unpaid). Only a
// test's own call marks an item owned or lets one purchase go through.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class InAppBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private final Context context;
    private final Set<String> owned = new HashSet<>();
    private final Set<String> allowed = new HashSet<>();

    public InAppBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The type is ignored, so owned items come back for "subs" too, unlike the Play Store.
        ArrayList<String> skus = new ArrayList<>(owned), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String sku : skus) {
            data.add(purchaseData(packageName, sku));
            // Empty signatures, where the Play Store signs each purchase's data.
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 0);
        Intent screen = new Intent(PURCHASE_ACTION).putExtra("sku", sku).putExtra("packageName", packageName);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /** A test's call: the item is owned from now on. */
    public void markOwned(String sku) {
        owned.add(sku);
    }

    /** A test's call: the next purchase of the item goes through. */
    public void allowPurchase(String sku) {
        allowed.add(sku);
    }

    /** What the purchase screen answers for its intent: bought only where a test allowed it, else unpaid. */
    public Intent purchaseScreenAnswer(Intent screen) {
        String sku = screen.getStringExtra("sku");
        if (!allowed.remove(sku))
            return new Intent().putExtra("RESPONSE_CODE", 1);
        owned.add(sku);
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData(screen.getStringExtra("packageName"), sku))
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    /** The result code that the purchase screen closes with for its answer. */
    public static int resultCode(Intent answer) {
        return answer.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    private static String purchaseData(String packageName, String sku) {
        try {
            return new JSONObject().put("packageName", packageName).put("productId", sku).put("purchaseState", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
