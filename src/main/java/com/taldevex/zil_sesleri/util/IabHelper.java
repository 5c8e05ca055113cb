/*
 * Wraps the store's in-app billing service for one-time items in a bind, query, buy and dispose
 * sequence. startSetup must run first: it binds the service and marks setup done only when the
 * service reports that API version 3 supports in-app items; until then, queries and purchases
 * report billing unavailable. queryInventoryAsync and launchPurchaseFlow each claim one busy slot
 * through flagStartAsync, so starting a second operation before the first releases it throws
 * IabAsyncInProgressException. A purchase holds the slot, its request code and its listener until
 * the activity result is passed to handleActivityResult, which releases them and reports an
 * IabResult. dispose unbinds and is refused while the slot is held.
 */
package com.taldevex.zil_sesleri.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the Play Store's in-app billing service (API version 3) for one-time items. Only one
 * asynchronous operation runs at a time; setup, queries and purchases answer through listeners.
 */
public class IabHelper {
    /**
     * Response codes of the store's billing service; IabResult counts only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /**
     * The helper's own codes are negative, apart from the store's codes above, and mark failures
     * on this side of the service call: remote errors, unparsable replies, failed intent sends and
     * a cancelled purchase screen.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * The application context, used for binding, unbinding and the package name sent with every
     * service call.
     */
    Context mContext;
    String mSignatureBase64;
    /**
     * Set on connect and cleared on disconnect or dispose; the query and purchase paths use it
     * only after checking mSetupDone.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * mSetupDone is true only after a successful support check; mAsyncInProgress with
     * mAsyncOperation is the single busy slot; mDisposed keeps a pending inventory answer from
     * reaching its listener.
     */
    boolean mSetupDone, mDisposed, mAsyncInProgress;
    String mAsyncOperation = "";
    /**
     * Request code and listener of the purchase in progress; handleActivityResult matches on the
     * code and reads a null listener as no purchase pending.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold the Activity that
        // created it.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds to the store's billing service; where the device has none, billing is reported unavailable. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Kept in a field so dispose can unbind it.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // The result stays "unavailable" unless the binder converts to a service
                // interface.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                try {
                    if (mService != null)
                        result = new IabResult(mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP), "Checking for in-app billing 3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                mSetupDone = result.isSuccess();
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a dropped connection, query and purchase calls report billing not set up
                // until startSetup succeeds again.
                mService = null;
                mSetupDone = false;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When the bind is refused, the listener is called at once on the calling thread and no
        // connection is kept, so dispose has nothing to unbind; otherwise the listener waits for
        // onServiceConnected.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Asks the store which items are owned; the answer comes on the main thread, with an empty inventory on failure. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The slot is claimed before posting, so a second call throws even though the work itself
        // runs later.
        flagStartAsync("refresh inventory");
        // The service call and the listener both run on the main thread inside this posted task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                // Without setup, the answer is this unavailable result with an empty inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
                try {
                    if (mSetupDone) {
                        Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                        result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refresh.");
                        // Each entry is one JSON purchase string. A failing code or a missing list
                        // leaves the inventory empty. One unparsable string stops the loop with
                        // IABHELPER_BAD_RESPONSE, keeping the items added before it.
                        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        if (result.isSuccess() && purchases != null)
                            for (String purchaseData : purchases)
                                inventory.addPurchase(new Purchase(purchaseData));
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Released before the listener runs, so the listener may start another operation;
                // it is released even after dispose.
                flagEndAsync();
                if (!mDisposed)
                    listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /** Starts the store's purchase screen for the item; its answer is read in handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // After a successful launch, the slot stays claimed until handleActivityResult or a send
        // failure releases it.
        flagStartAsync("launchPurchaseFlow");
        if (!mSetupDone) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), null);
            return;
        }
        try {
            // Requests a buy intent for the sku with an empty developer payload; any code other
            // than 0 ends the flow with that code and no purchase.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, so the result can be matched whenever it returns.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // On a remote or send failure nothing stays pending: the slot is released and the
            // stored listener cleared.
            flagEndAsync();
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /** Reads the purchase screen's answer; false when the result is not for the purchase in progress. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one after the purchase was already handled,
        // returns false without touching the busy slot.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Listener and slot are cleared before the callback, so each result is reported once and
        // the listener may start a new operation.
        mPurchaseListener = null;
        flagEndAsync();
        // Missing data becomes code 6; data without a RESPONSE_CODE extra counts as 0. So
        // RESULT_OK with purchase JSON but no code still reaches the success branch.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // The Purchase reads productId from INAPP_PURCHASE_DATA; a JSONException or
                // NullPointerException there is reported as IABHELPER_BAD_RESPONSE.
                listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA")));
            } catch (JSONException | NullPointerException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a non-zero code, say 7, is reported with that code and no purchase.
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else {
            // Any other result code is reported as cancelled, whatever code the data carries.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public void dispose() throws IabAsyncInProgressException {
        // Refused while the slot is held, so a pending purchase keeps its listener and binding.
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
        // Unbinds only when startSetup's bind was accepted.
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mDisposed = true;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // The operation name is kept so a later refusal, or dispose, can say which operation holds
        // the slot.
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
}
