package ir.lorlelia.appche.themes.bluxtheme.core.util;

// SKELETON: to be written
public class IabResult {
    public boolean isSuccess() { return true; }
    public boolean isFailure() { return false; }
}
