package ir.lorlelia.appche.themes.bluxtheme.core.data;

// SKELETON: to be written
public class AppObject {
    public String getPackageName() { return null; }
    public String getName() { return null; }
    public int getVersionCode() { return 0; }
    public String getVersionName() { return null; }
}
