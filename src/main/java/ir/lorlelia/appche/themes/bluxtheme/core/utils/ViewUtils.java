/*
 * Gives a scroll view a grey scrollbar thumb.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.ScrollView;

public class ViewUtils {
    public static void setScrollbarColor(Context context, ScrollView scrollView) {
        // The thumb drawable setter exists from API 29; older devices keep their default thumb.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            scrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(Color.parseColor("#9AA4B0")));
    }
}
