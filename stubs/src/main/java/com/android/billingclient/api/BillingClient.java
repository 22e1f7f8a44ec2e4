/*
 * Ownership lives in a static set shared by all instances and tests; before startConnection or
 * after endConnection, neither launchPurchaseFlow nor queryOwnedProducts calls back.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the store's billing client (no store is reachable here), with just the members
 * that billing.BillingManager calls. It answers unpaid: nothing is owned and a purchase ends
 * without one. Only a test's own call to setOwnedForTest marks a product owned.
 */
public class BillingClient {
    public interface OwnedProductsListener {
        void onOwnedProducts(List<String> productIds);
    }

    private static final Set<String> ownedProducts = new HashSet<>();

    private final OwnedProductsListener purchasesListener;
    private boolean connected;

    public BillingClient(Context context, OwnedProductsListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static void setOwnedForTest(String productId, boolean owned) {
        if (owned)
            ownedProducts.add(productId);
        else
            ownedProducts.remove(productId);
    }

    public void startConnection() {
        connected = true;
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * The purchase ends without one, and the listener hears that nothing new is owned.
     */
    public void launchPurchaseFlow(Activity activity, String productId) {
        if (connected)
            purchasesListener.onOwnedProducts(new ArrayList<String>());
    }

    public void queryOwnedProducts(OwnedProductsListener listener) {
        if (connected)
            listener.onOwnedProducts(new ArrayList<>(ownedProducts));
    }
}
