/*
 * Screen size in pixels, dp conversion, and a text colour that stands out against a given
 * background.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        // Uses the system's display density rather than a context's, then rounds: 10 dp at density
        // 2.75 gives 27.5, rounded to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A readable text colour on the given background: dark on light colours, white on dark ones. */
    public static int calcForgroundColor(String backgroundColor) {
        int color;
        try {
            color = Color.parseColor(backgroundColor);
        } catch (RuntimeException e) {
            // A colour string that can't be parsed gets white text.
            return Color.WHITE;
        }
        // Weighted brightness from 0 to 255; above 160 gets dark text. #008080 gives 0.587*128 +
        // 0.114*128 ≈ 89.7, so white; #FFFF00 gives about 225.9, so #222222.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 160 ? Color.parseColor("#222222") : Color.WHITE;
    }
}
