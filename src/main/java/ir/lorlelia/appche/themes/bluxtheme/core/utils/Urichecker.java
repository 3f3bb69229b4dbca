/*
 * Tells packaged-asset and resource URIs apart by prefix; null counts as neither.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

public class Urichecker {
    public static boolean isAssetsUri(String uri) {
        return uri != null && uri.startsWith("file:///android_asset/");
    }

    public static boolean isResourceUri(String uri) {
        return uri != null && uri.startsWith("android.resource://");
    }
}
