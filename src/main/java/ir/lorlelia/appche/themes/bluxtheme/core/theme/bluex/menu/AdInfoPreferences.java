/*
 * Keeps one ad app id string under the key "appId" in the private "ADINFO" preferences. The getter
 * returns null until storeAdAppId has run, and commit writes the value synchronously.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu;

import android.content.Context;
import android.content.SharedPreferences;

public class AdInfoPreferences {
    static String AD_INFO_PREFERENCES = "ADINFO";

    public static String getAdAppId(Context context){
        return context.getSharedPreferences(AD_INFO_PREFERENCES, Context.MODE_PRIVATE).getString("appId" , null);
    }

    public static void storeAdAppId(Context context,String adIds){
        SharedPreferences.Editor editor = context.getSharedPreferences(AD_INFO_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString("appId", adIds);
        editor.commit();
    }
}
