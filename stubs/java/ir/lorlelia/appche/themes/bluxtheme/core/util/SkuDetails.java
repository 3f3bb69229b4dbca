package ir.lorlelia.appche.themes.bluxtheme.core.util;

/** Part of the billing helper stand-in (see IabHelper): a sku and its price as the market shows it. */
public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() { return sku; }
    public String getPrice() { return price; }
}
