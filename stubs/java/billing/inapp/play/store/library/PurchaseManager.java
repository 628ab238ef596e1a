// Stand-in for the in-app billing library: the store answers unpaid. No network use.
package billing.inapp.play.store.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Billing client. Nothing is owned unless a test calls markOwned; buying a product that is not
 * owned reports error 3 (billing unavailable). The license key is not checked.
 */
public class PurchaseManager {
    private static final Set<String> owned = new HashSet<>();
    private BillingCallback callback;

    public interface BillingCallback {
        void onProductPurchased(String productId, PurchaseDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private PurchaseManager(BillingCallback callback) {
        this.callback = callback;
    }

    public static PurchaseManager create(Context context, String licenseKey, BillingCallback callback) {
        return new PurchaseManager(callback);
    }

    /**
     * For tests only: makes the store report the product as bought.
     */
    public static void markOwned(String productId) {
        owned.add(productId);
    }

    /**
     * For tests only: nothing is owned again.
     */
    public static void reset() {
        owned.clear();
    }

    public void initialize() {
        // Calls back at once on the calling thread, while the real billing client reports
        // initialization only after it has connected to the store service.
        callback.onBillingInitialized();
    }

    public void purchase(Activity activity, String productId) {
        if (isPurchased(productId)) {
            callback.onProductPurchased(productId, new PurchaseDetails());
        } else {
            callback.onBillingError(3, null);
        }
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false here, since no purchase flow is ever launched; the real client returns true
        // when the result belongs to its own purchase request.
        return false;
    }

    /**
     * Drops the callback; the manager is not used afterwards.
     */
    public void release() {
        callback = null;
    }
}
