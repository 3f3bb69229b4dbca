/*
 * Copies an image given by URI into path + "images/" on a background thread and records the
 * source-to-file-name pair with storeCacheForMe, so later giveCacheToMe lookups find the local
 * copy. A source that already has a cache entry is not copied again, but the listener is still
 * told its path. open() chooses how to read the source from its scheme: packaged asset, web
 * address or content resolver.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;

/** Keeps local copies of an app's images in {@code path + "images/"}, recorded in its DataRegister. */
public class BitmapUtils {
    /**
     * Same copy, with no one told when it is done.
     */
    public static void storeItInImages(Context context, DataRegister dataRegister, String url, String path) {
        storeItInImagesBitmapSplash(context, dataRegister, url, path, null);
    }

    /** Copies the image in the background, then calls the listener on the UI thread with the file's path. */
    public static void storeItInImagesBitmapSplash(final Context context, final DataRegister dataRegister, final String url,
                                                   final String path, final CacheReadyListener listener) {
        if (url == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = dataRegister.giveCacheToMe(url);
                    if (name == null) {
                        name = System.currentTimeMillis() + "_" + new File(Uri.parse(url).getPath()).getName();
                        File file = new File(path + "images/" + name);
                        file.getParentFile().mkdirs();
                        InputStream in = open(context, url);
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                        } finally {
                            in.close();
                            out.close();
                        }
                        // The entry is written only after both streams close, so an IOException
                        // during the copy leaves no entry and the next call tries again.
                        dataRegister.storeCacheForMe(url, name);
                    }
                    final String sdPath = path + "images/" + name;
                    if (listener != null) {
                        // Posting to the main looper runs the listener on the UI thread rather
                        // than this worker thread; it gets path + "images/" + name whether the
                        // file was just copied or was already cached.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onImageReady(sdPath);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static InputStream open(Context context, String url) throws IOException {
        if (Urichecker.isAssetsUri(url))
            return context.getAssets().open(url.substring("file:///android_asset/".length()));
        if (url.startsWith("http://") || url.startsWith("https://"))
            return new URL(url).openStream();
        return context.getContentResolver().openInputStream(Uri.parse(url));
    }
}
