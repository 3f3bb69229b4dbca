package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu;

import android.content.Context;

/** Remembers that the user asked not to be shown the demo notice again. */
public class DemoAlertData {
    private static final String PREFS = "DEMO_ALERT";

    public static void storeDemoAlert(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("dontRemind", "true").apply();
    }

    /** "true" once stored, else null. */
    public static String getDemoAlert(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("dontRemind", null);
    }
}
