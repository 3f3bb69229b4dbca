/*
 * Told, on the UI thread, the local path of a cached image.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

public interface CacheReadyListener {
    void onImageReady(String sdPath);
}
