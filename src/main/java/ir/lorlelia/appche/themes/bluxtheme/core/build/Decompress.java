package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.content.Context;

// SKELETON: to be written
public class Decompress {
    public static void unzip(Context context, String zipName, String destDir, String ppath) { }
}
