package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks;

import android.content.Context;
import android.content.pm.PackageManager;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;

/** A built app's ids on the server, and where its data lies on the device. */
public class BlockData {
    private static final String PREFS = "BLOCK";

    /** The folder of a built (RELEASE) app's data: its private files. */
    public static String getReleasePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /** The app's id on the server, stored by the build as "appDbId". */
    public static String getAppDbId(Context context) {
        return new DataRegister(context, getReleasePath(context)).giveItToMe("appDbId");
    }

    /** This device's id on the server, or null until BlockComponent.submitMe succeeded. */
    public static String getMyDbId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("myDbId", null);
    }

    static void setMyDbId(Context context, String myDbId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("myDbId", myDbId).apply();
    }

    /** The server's address, the meta-data "server_url", or null where the manifest sets none. */
    public static String getServerUrl(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("server_url");
        } catch (Exception e) {
            return null;
        }
    }
}
