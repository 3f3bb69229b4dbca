/*
 * Hands the Application to ScreenController.init before any activity is created. It also reads a
 * meta-data value that the build writes into the manifest, naming the standard banner's zone.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

public class BluxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ScreenController.init(this);
    }

    /** The Tapsell standard banner's zone, the meta-data the build writes, or null. */
    public static String getTablighgahStandard(Context context) {
        // Any failure ends in the catch and yields null, including a missing meta-data block,
        // where metaData is null and the call on it throws.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("TapsellStandardTablighgah");
        } catch (Exception e) {
            return null;
        }
    }
}
