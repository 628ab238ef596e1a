// Stand-in for the in-app billing library: the store answers unpaid. No network use.
package billing.inapp.play.store.library;

public class PurchaseDetails {
    private final String productId;

    public PurchaseDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
