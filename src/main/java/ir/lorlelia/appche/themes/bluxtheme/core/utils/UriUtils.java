package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.net.Uri;

import java.io.File;

public class UriUtils {
    public static Uri getUriFromStorage(String filePath) {
        return Uri.fromFile(new File(filePath));
    }
}
