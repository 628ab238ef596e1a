// Stand-in for the in-app billing library: the store answers unpaid. No network use.
package billing.inapp.play.store.library;

/**
 * The details of a completed purchase, handed to BillingCallback.onProductPurchased.
 */
public class PurchaseDetails {
}
