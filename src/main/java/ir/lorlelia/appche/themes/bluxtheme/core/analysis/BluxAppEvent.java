package ir.lorlelia.appche.themes.bluxtheme.core.analysis;

import android.content.Context;

import java.util.HashMap;

// SKELETON: to be written
public class BluxAppEvent {
    public BluxAppEvent(Context context, String screen, String action, HashMap<String, String> data) {
    }

    public static String getDeviceCode(Context context) { return null; }
}
