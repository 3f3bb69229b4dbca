package ir.lorlelia.appche.themes.bluxtheme.core.util;

import java.util.HashMap;
import java.util.Map;

/** Part of the billing helper stand-in (see IabHelper): the skus' details and the purchases owned. */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }
    public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

    void addSkuDetails(SkuDetails details) { skuMap.put(details.getSku(), details); }
    void addPurchase(Purchase purchase) { purchaseMap.put(purchase.getSku(), purchase); }
}
