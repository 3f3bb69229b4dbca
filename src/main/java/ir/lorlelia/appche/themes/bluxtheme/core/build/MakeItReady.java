/*
 * Copies an image into the build. An image whose longer side already fits maxSide is copied byte
 * for byte. A larger one is decoded, scaled in proportion and re-encoded at quality 90, in a
 * format taken from the decoded MIME type or, failing that, from the file name.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Copies an app's image into the build, scaled down so its longer side is at most {@link #maxSide} px. */
public class MakeItReady {
    public static final int maxSide = 1024;

    public static void copyImagesWithResizing(File src, File dst) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
        // Decoding comes before the size check, so an unreadable file throws even when it would
        // only have been copied.
        if (bitmap == null) throw new IOException("Can't read image " + src);

        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            FileUtils.copyFile(src, dst);
            return;
        }
        // Both sides are scaled by maxSide/longer in integer math: 3000x2000 gives 1024x682.
        // Math.max keeps a very thin image at least 1 pixel on each side.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, bitmap.getWidth() * maxSide / longer), Math.max(1, bitmap.getHeight() * maxSide / longer), true);

        dst.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(dst);
        try {
            scaled.compress(formatOf(options.outMimeType, src.getName()), 90, out);
        } finally {
            out.close();
        }
    }

    private static Bitmap.CompressFormat formatOf(String mimeType, String name) {
        // Without a MIME type the name decides: "photo.PNG" lower-cases to end in "png" and gives
        // PNG, while any other ending falls back to JPEG.
        String type = mimeType != null ? mimeType : name.toLowerCase();
        if (type.endsWith("png")) return Bitmap.CompressFormat.PNG;
        if (type.endsWith("webp")) return Bitmap.CompressFormat.WEBP;
        return Bitmap.CompressFormat.JPEG;
    }
}
