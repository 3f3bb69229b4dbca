package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and the scale of the design units: full-screen sizes are drawn for a 1280 px high
 * screen, panel sizes for a 919 units high panel.
 */
public class ScreenController {
    /** Extras with which the builder gives the size of its preview panel (EDIT mode). */
    public static String widthKey = "panelWidth";
    public static String heightKey = "panelHeight";
    public static int screenWidth;
    public static int screenHeight;
    public static float heightRatio;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        heightRatio = screenHeight / 1280f;
    }

    public static float getFullHeightInRelation(int units) {
        return units * heightRatio;
    }

    public static float getPanelHeightInRelation(int panelHeight, int units) {
        return units * panelHeight / 919f;
    }
}
