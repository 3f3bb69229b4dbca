package ir.lorlelia.appche.themes.bluxtheme.core.build;

import java.io.File;
import java.io.IOException;

// SKELETON: to be written
public class MakeItReady {
    public static void copyImagesWithResizing(File src, File dst) throws IOException { }
}
