/*
 * Wraps a BillingClient for one activity. The constructor connects it, purchaseAdRemoval starts a
 * purchase, refreshPurchases asks what is owned, and destroy ends the connection. The client's own
 * owned-products callback and the answer to refreshPurchases both go to onOwnedProducts. That
 * method looks for the ad-removal product and switches the ads off on the main thread.
 */
package billing;

import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.zalratra.drawforkids.Doodlz;

import java.util.List;

/**
 * Buys and restores the ad removal through the store's billing client. When the client reports
 * the ad-removal product owned, bought now or earlier, the activity's ads are disabled.
 */
public class BillingManager {
    /**
     * The product id looked for in every owned-products list; the tests use the same constant to
     * mark the product owned.
     */
    public static final String AD_REMOVAL_PRODUCT_ID = "remove_ads";

    private final Doodlz activity;
    private final BillingClient billingClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingManager(Doodlz activity) {
        this.activity = activity;
        billingClient = new BillingClient(activity, this::onOwnedProducts);
        billingClient.startConnection();
    }

    public void purchaseAdRemoval() {
        billingClient.launchPurchaseFlow(activity, AD_REMOVAL_PRODUCT_ID);
    }

    public void refreshPurchases() {
        billingClient.queryOwnedProducts(this::onOwnedProducts);
    }

    public void destroy() {
        billingClient.endConnection();
    }

    private void onOwnedProducts(List<String> productIds) {
        // The client may answer on its own thread; the views change on the main one.
        if (productIds.contains(AD_REMOVAL_PRODUCT_ID)) {
            // Nothing happens when the product is absent, so an unpaid answer never turns the ads
            // back on.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activity.disableAds();
                }
            });
        }
    }
}
