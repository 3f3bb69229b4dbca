/*
 * Keeps one purchase's four values, set only through the package-private constructor.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.util;

/** Part of the billing helper stand-in (see IabHelper): one paid purchase. */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String orderId;
    private final long purchaseTime;

    Purchase(String sku, String developerPayload, String orderId, long purchaseTime) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() { return developerPayload; }
    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public long getPurchaseTime() { return purchaseTime; }
}
