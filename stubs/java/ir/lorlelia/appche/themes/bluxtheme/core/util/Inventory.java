package ir.lorlelia.appche.themes.bluxtheme.core.util;

// SKELETON: to be written
public class Inventory {
    public SkuDetails getSkuDetails(String sku) { return null; }
    public boolean hasPurchase(String sku) { return false; }
    public Purchase getPurchase(String sku) { return null; }
}
