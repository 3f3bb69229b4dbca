package ir.lorlelia.appche.themes.bluxtheme.core.util;

// SKELETON: to be written
public class SkuDetails {
    public String getPrice() { return null; }
}
