/*
 * Streams a zip file out of the app's assets into destDir, one entry at a time. Folder entries are
 * created as folders, and each file is written through one shared 8 KB buffer. An IOException is
 * printed, not thrown to the caller.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Extracts a zip asset (the build template) into a folder. */
public class Decompress {
    /** ppath is the builder's extra "ppath"; nothing here needs it. */
    public static void unzip(Context context, String zipName, String destDir, String ppath) {
        try {
            ZipInputStream zip = new ZipInputStream(context.getAssets().open(zipName));
            try {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // The entry name is joined to destDir as given, so an entry "res/a.png" lands
                    // at destDir/res/a.png.
                    File file = new File(destDir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // A file entry may come before any entry for its folder, so the parent folders
                    // are created for every file.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int n;
                        while ((n = zip.read(buffer)) > 0) out.write(buffer, 0, n);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // An error stops extraction at the entry where it happened; files written before it
            // stay on disk.
            e.printStackTrace();
        }
    }
}
