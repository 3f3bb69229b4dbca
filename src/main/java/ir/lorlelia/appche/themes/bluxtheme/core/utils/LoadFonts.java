/*
 * Loads the two bundled typefaces into static fields that views read, once per process; loadFont
 * must have run before any field is used, and the six fields share just these two typefaces.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.content.Context;
import android.graphics.Typeface;

public class LoadFonts {
    public static Typeface sansReg;
    public static Typeface sansRegMain;
    public static Typeface sansMed;
    public static Typeface sansBold;
    public static Typeface sansBoldMain;
    public static Typeface sansWebReg;

    public static void loadFont(Context context) {
        // sansReg is assigned last, so if creating a typeface throws it stays null and the next
        // call tries again.
        if (sansReg != null) return;
        Typeface regular = Typeface.createFromAsset(context.getAssets(), "fonts/sans_reg.ttf");
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "fonts/sans_bold.ttf");
        sansRegMain = regular;
        sansMed = regular;
        sansWebReg = regular;
        sansBold = bold;
        sansBoldMain = bold;
        sansReg = regular;
    }
}
