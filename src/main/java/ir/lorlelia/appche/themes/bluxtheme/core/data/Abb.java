package ir.lorlelia.appche.themes.bluxtheme.core.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class Abb {
    /** The device's ANDROID_ID. */
    public static String getDeviceCode(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The versionCode of this package, or 0 when it can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The theme's type name, the one the build sends as "type". */
    public static String a() {
        return "blux";
    }
}
