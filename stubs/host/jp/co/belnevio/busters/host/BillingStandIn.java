/*
 * Stand-in for the store's in-app billing service (stubs/, see README), bound where the store
 * would be. It answers unpaid: it knows the products it is given, owns nothing, a buy ends
 * canceled, and consuming what isn't owned answers item-not-owned. Only a test's own call
 * (markOwned, payNextBuy) makes anything owned or paid.
 */
package jp.co.belnevio.busters.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

public class BillingStandIn extends IInAppBillingService.Stub {

    static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private boolean payNextBuy;

    public BillingStandIn(Context context) {
        this.context = context;
    }

    /** Binds this stand-in for the store's BIND intent, as the store would be bound. */
    public static BillingStandIn bind(android.app.Application app) {
        BillingStandIn billing = new BillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        return billing;
    }

    public void addProduct(String productId, String price, String title, String description) throws Exception {
        products.put(productId, new JSONObject().put("productId", productId).put("price", price)
                .put("title", title).put("description", description));
    }

    /** Test-only: the product is owned, as after a paid buy. */
    public synchronized JSONObject markOwned(String productId) throws Exception {
        String token = UUID.randomUUID().toString();
        JSONObject data = new JSONObject().put("orderId", "order-" + token).put("productId", productId)
                .put("purchaseToken", token);
        owned.put(productId, data);
        return data;
    }

    /** Test-only: the next buy is paid. */
    public synchronized void payNextBuy() {
        payNextBuy = true;
    }

    /**
     * The store's purchase screen: what it hands back for the BUY_INTENT it was started with.
     * Unpaid unless a test asked for payNextBuy.
     */
    public synchronized Intent finishBuy(Intent buyIntent, int[] resultCode) throws Exception {
        Intent data = new Intent();
        if (payNextBuy) {
            payNextBuy = false;
            data.putExtra("RESPONSE_CODE", OK);
            // The purchase data holds only orderId, productId and purchaseToken, and the
            // developerPayload passed to getBuyIntent is dropped; the Play Store's purchase data
            // also carries packageName, purchaseTime, purchaseState and developerPayload.
            data.putExtra("INAPP_PURCHASE_DATA", markOwned(buyIntent.getStringExtra("sku")).toString());
            resultCode[0] = Activity.RESULT_OK;
        } else {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            resultCode[0] = Activity.RESULT_CANCELED;
        }
        return data;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        Bundle res = new Bundle();
        res.putInt("RESPONSE_CODE", OK);
        res.putStringArrayList("DETAILS_LIST", details);
        return res;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle res = new Bundle();
        if (!products.containsKey(sku)) {
            res.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        } else if (owned.containsKey(sku)) {
            res.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        } else {
            Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
            res.putInt("RESPONSE_CODE", OK);
            res.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return res;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            skus.add(e.getKey());
            data.add(e.getValue().toString());
            // Every signature is empty, unlike the Play Store, which returns a signature of each
            // purchase's data that the app checks with its public key.
            signatures.add("");
        }
        Bundle res = new Bundle();
        res.putInt("RESPONSE_CODE", OK);
        res.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        res.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        res.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
        return res;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(e.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
