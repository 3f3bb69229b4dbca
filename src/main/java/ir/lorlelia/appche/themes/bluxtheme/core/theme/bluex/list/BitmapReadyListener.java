/*
 * Callback pair that reports either a finished Bitmap or the exception that prevented it.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

import android.graphics.Bitmap;

public interface BitmapReadyListener {

    void onBitmapReady(Bitmap bitmap);
    void onError(Exception e);
}
