package ir.lorlelia.appche.themes.bluxtheme.core.util;

// SKELETON: to be written
public class Purchase {
    public String getDeveloperPayload() { return null; }
    public String getOrderId() { return null; }
    public String getSku() { return null; }
    public long getPurchaseTime() { return 0; }
}
