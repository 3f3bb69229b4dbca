/*
 * Immutable holder for one row of the builder's apps table. DataStore.getAppFromId fills it from
 * the row's package name, name and version fields, and the class only offers getters.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.data;

/** One of the builder's apps, as DataStore reads it. */
public class AppObject {
    private final String packageName;
    private final String name;
    private final int versionCode;
    private final String versionName;

    /**
     * Values are kept exactly as passed, so a null column read from the cursor stays null here.
     */
    public AppObject(String packageName, String name, int versionCode, String versionName) {
        this.packageName = packageName;
        this.name = name;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getPackageName() { return packageName; }
    public String getName() { return name; }
    public int getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
}
