package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash;

import android.app.Activity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.CacheReadyListener;

// SKELETON: to be written
public class BluxSplashActivity extends AnalysisBaseActivity {
    public static final int EDIT = 1;
    public static final int DEMO = 2;
    public static final int RELEASE = 3;
    public static final int COLORSPLASH = 10;
    public static final int IMAGESPLASH = 11;
    public static final int PATTERNSPLASH = 12;

    public static boolean isSplashBgOldMode(String storedSplashColor) { return true; }
    public static boolean isSplashImageOldMode(String storedSplashImage) { return true; }
    public static int splashBgmode(boolean oldMode, String storedSplashColor) { return COLORSPLASH; }
    public static String splashBgValue(boolean oldMode, String storedSplashColor) { return storedSplashColor; }
    public static String splashPatternColor(boolean oldMode, String storedSplashColor) { return null; }
    public static boolean isLogoNeedBg(boolean oldMode, String storedSplashImage) { return false; }
    public static boolean hasLogo(boolean oldMode, String storedSplashImage) { return storedSplashImage != null; }
    public static String logoValue(boolean oldMode, String storedSplashImage) { return storedSplashImage; }

    public static void updateColors(int panelWidth, int panelHeight, Activity activity, String storedSplashColor, String storedSplashText,
                                    String storedSplashImage, AbsoluteLayout splashBackgroundColor, AbsoluteLayout splashBackgroundHover,
                                    ImageView splashBackgroundImage, int appMode, DataRegister dataRegister, String path,
                                    RoundedImageView menuImage, TextView pageTitle, AbsoluteLayout splashImageBorder, CacheReadyListener last) {
    }
}
