package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.BlockData;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.BluxMenuActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.BitmapUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.CacheReadyListener;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.DisplayUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

/**
 * The first screen: the stored splash text, colour and image. Started by the builder with "appId" and
 * "path" (DEMO) it moves on to the menu with the same extras; started by the launcher with neither
 * (RELEASE) it copies the bundled database to the app's private files once and moves on with
 * "release" and that folder as "path"; started with a panel size (EDIT) it stays, as a preview.
 * <p>
 * Splash values come in two modes. The old mode, the one this repository writes, is a plain colour
 * ("#008080") in splash_color and a plain image URI in splash_image. The new mode, written by the
 * builder's splash editor, is a JSON object: splash_color holds "mode" ("color", "image" or
 * "pattern"), "value" (the colour, or the image URI) and "pattern_color"; splash_image holds "logo"
 * (the logo URI, empty for none).
 */
public class BluxSplashActivity extends AnalysisBaseActivity {
    public static final int EDIT = 1;
    public static final int DEMO = 2;
    public static final int RELEASE = 3;
    public static final int COLORSPLASH = 10;
    public static final int IMAGESPLASH = 11;
    public static final int PATTERNSPLASH = 12;

    private static final long SPLASH_TIME = 2000;

    private final Handler handler = new Handler();
    private final Runnable goToMenu = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(BluxSplashActivity.this, BluxMenuActivity.class);
            if (appMode == RELEASE) {
                i.putExtra("release", "release");
                i.putExtra("path", path);
            } else {
                i.putExtras(getIntent().getExtras());
            }
            startActivity(i);
            finish();
        }
    };
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        int panelWidth;
        int panelHeight;
        if (extras != null && extras.containsKey(ScreenController.widthKey)) {
            appMode = EDIT;
            panelWidth = extras.getInt(ScreenController.widthKey);
            panelHeight = extras.getInt(ScreenController.heightKey);
        } else {
            // The launcher gives neither appId nor path: a built app.
            if (extras == null || (!extras.containsKey("appId") && !extras.containsKey("path")))
                appMode = RELEASE;
            else
                appMode = DEMO;
            panelWidth = DisplayUtils.getScreenWidth(this);
            panelHeight = DisplayUtils.getScreenHeight(this);
        }

        if (appMode == RELEASE) {
            path = BlockData.getReleasePath(this);
            copyReleaseDatabase();
        } else {
            path = extras.getString("path");
        }

        setContentView(R.layout.bluex);
        LoadFonts.loadFont(this);

        DataRegister dataRegister = new DataRegister(this, path);
        String storedSplashText = dataRegister.giveItToMe("splash_text");
        String storedSplashColor = dataRegister.giveItToMe("splash_color");
        String storedSplashImage = dataRegister.giveItToMe("splash_image");

        AbsoluteLayout viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        viewRoot.setBackgroundColor(Color.WHITE);

        AbsoluteLayout panelBase = new AbsoluteLayout(this);
        viewRoot.addView(panelBase);
        panelBase.getLayoutParams().width = panelWidth;
        panelBase.getLayoutParams().height = panelHeight;
        panelBase.setX(0);
        panelBase.setY(0);

        AbsoluteLayout splashBackgroundColor = new AbsoluteLayout(this);
        panelBase.addView(splashBackgroundColor);
        splashBackgroundColor.getLayoutParams().width = panelWidth;
        splashBackgroundColor.getLayoutParams().height = panelHeight;

        ImageView splashBackgroundImage = new ImageView(this);
        splashBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        panelBase.addView(splashBackgroundImage);
        splashBackgroundImage.getLayoutParams().width = panelWidth;
        splashBackgroundImage.getLayoutParams().height = panelHeight;

        AbsoluteLayout splashBackgroundHover = new AbsoluteLayout(this);
        splashBackgroundHover.setBackgroundColor(Color.parseColor("#80344036"));
        panelBase.addView(splashBackgroundHover);
        splashBackgroundHover.getLayoutParams().width = panelWidth;
        splashBackgroundHover.getLayoutParams().height = panelHeight;

        AbsoluteLayout splashImageBorder = new AbsoluteLayout(this);
        panelBase.addView(splashImageBorder);
        splashImageBorder.getLayoutParams().width = 0;
        splashImageBorder.getLayoutParams().height = 0;

        RoundedImageView splashLogo = new RoundedImageView(this);
        panelBase.addView(splashLogo);
        splashLogo.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 180);
        splashLogo.getLayoutParams().width = splashLogo.getLayoutParams().height;
        splashLogo.setX((panelWidth / 2) - (splashLogo.getLayoutParams().width / 2));
        splashLogo.setY((panelHeight * 0.4f) - (splashLogo.getLayoutParams().height / 2));

        TextView splashText = new TextView(this);
        splashText.setText(storedSplashText);
        splashText.setGravity(Gravity.CENTER | Gravity.TOP);
        splashText.setTypeface(LoadFonts.sansBold);
        splashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * ScreenController.getPanelHeightInRelation(panelHeight, 36));
        panelBase.addView(splashText);
        splashText.getLayoutParams().width = panelWidth - (int) ScreenController.getPanelHeightInRelation(panelHeight, 40) * 2;
        splashText.setX((panelWidth / 2) - (splashText.getLayoutParams().width / 2));
        splashText.setY(splashLogo.getY() + splashLogo.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 40));

        updateColors(panelWidth, panelHeight, this, storedSplashColor, storedSplashText, storedSplashImage,
                splashBackgroundColor, splashBackgroundHover, splashBackgroundImage, appMode, dataRegister, path,
                splashLogo, splashText, splashImageBorder, null);

        if (appMode != EDIT)
            handler.postDelayed(goToMenu, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(goToMenu);
    }

    /** Copies the bundled assets/{@link DataRegister#dbName} into the release folder, unless it is there already. */
    private void copyReleaseDatabase() {
        File db = new File(path + DataRegister.dbName);
        if (db.exists()) return;
        try {
            FileUtils.copyInputStreamToFile(getAssets().open(DataRegister.dbName), db);
        } catch (IOException e) {
            Log.w("BluxSplashActivity", "no bundled database " + DataRegister.dbName, e);
        }
    }

    /** The new mode's JSON object, or null for an old-mode (plain) value. */
    private static JSONObject newModeValue(String stored) {
        if (stored == null || !stored.trim().startsWith("{")) return null;
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean isSplashBgOldMode(String storedSplashColor) {
        return newModeValue(storedSplashColor) == null;
    }

    public static boolean isSplashImageOldMode(String storedSplashImage) {
        return newModeValue(storedSplashImage) == null;
    }

    public static int splashBgmode(boolean oldMode, String storedSplashColor) {
        if (oldMode) return COLORSPLASH;
        String mode = newModeValue(storedSplashColor).optString("mode");
        if (mode.equals("image")) return IMAGESPLASH;
        if (mode.equals("pattern")) return PATTERNSPLASH;
        return COLORSPLASH;
    }

    /** The colour, or for image and pattern modes the image URI. */
    public static String splashBgValue(boolean oldMode, String storedSplashColor) {
        if (oldMode) return storedSplashColor;
        return newModeValue(storedSplashColor).optString("value", null);
    }

    public static String splashPatternColor(boolean oldMode, String storedSplashColor) {
        if (oldMode) return null;
        return newModeValue(storedSplashColor).optString("pattern_color", null);
    }

    /** An old-mode image is a picture cut round, so it gets a white ring behind it. */
    public static boolean isLogoNeedBg(boolean oldMode, String storedSplashImage) {
        return oldMode && hasLogo(true, storedSplashImage);
    }

    public static boolean hasLogo(boolean oldMode, String storedSplashImage) {
        String logo = logoValue(oldMode, storedSplashImage);
        return logo != null && logo.length() > 0;
    }

    public static String logoValue(boolean oldMode, String storedSplashImage) {
        if (oldMode) return storedSplashImage;
        return newModeValue(storedSplashImage).optString("logo", null);
    }

    /**
     * Paints a header (or the splash itself) from the splash values: the background colour, or the
     * image under the dark hover; the logo in menuImage, with a ring behind it when it needs one;
     * and a readable text colour for pageTitle, whose text stays as it is. cacheReadyListener, if
     * not null, gets the local file of each image that had to be cached.
     */
    public static void updateColors(int panelWidth, int panelHeight, Activity activity, String storedSplashColor, String storedSplashText,
                                    String storedSplashImage, AbsoluteLayout splashBackgroundColor, AbsoluteLayout splashBackgroundHover,
                                    ImageView splashBackgroundImage, int appMode, DataRegister dataRegister, String path,
                                    RoundedImageView menuImage, TextView pageTitle, AbsoluteLayout splashImageBorder, CacheReadyListener cacheReadyListener) {
        boolean bgOldMode = isSplashBgOldMode(storedSplashColor);
        int bgMode = splashBgmode(bgOldMode, storedSplashColor);
        String bgValue = splashBgValue(bgOldMode, storedSplashColor);

        if (bgMode == COLORSPLASH) {
            int color = parseColor(bgValue);
            splashBackgroundColor.setBackgroundColor(color);
            splashBackgroundColor.setVisibility(View.VISIBLE);
            splashBackgroundImage.setVisibility(View.GONE);
            splashBackgroundHover.setVisibility(View.GONE);
            pageTitle.setTextColor(DisplayUtils.calcForgroundColor(String.format("#%06X", 0xFFFFFF & color)));
        } else {
            if (bgMode == PATTERNSPLASH) {
                splashBackgroundColor.setBackgroundColor(parseColor(splashPatternColor(false, storedSplashColor)));
                splashBackgroundColor.setVisibility(View.VISIBLE);
            } else {
                splashBackgroundColor.setVisibility(View.GONE);
            }
            splashBackgroundImage.setVisibility(View.VISIBLE);
            loadStoredImage(activity, appMode, dataRegister, path, bgValue, splashBackgroundImage, cacheReadyListener);
            splashBackgroundHover.setVisibility(View.VISIBLE);
            pageTitle.setTextColor(Color.WHITE);
        }

        boolean logoOldMode = isSplashImageOldMode(storedSplashImage);
        if (hasLogo(logoOldMode, storedSplashImage)) {
            menuImage.setVisibility(View.VISIBLE);
            loadStoredImage(activity, appMode, dataRegister, path, logoValue(logoOldMode, storedSplashImage), menuImage, cacheReadyListener);
        } else {
            menuImage.setVisibility(View.GONE);
        }

        if (hasLogo(logoOldMode, storedSplashImage) && isLogoNeedBg(logoOldMode, storedSplashImage)) {
            int ring = Math.max(1, (int) ScreenController.getPanelHeightInRelation(panelHeight, 2));
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            splashImageBorder.setBackground(circle);
            splashImageBorder.getLayoutParams().width = menuImage.getLayoutParams().width + ring * 2;
            splashImageBorder.getLayoutParams().height = menuImage.getLayoutParams().height + ring * 2;
            splashImageBorder.setX(menuImage.getX() - ring);
            splashImageBorder.setY(menuImage.getY() - ring);
            splashImageBorder.setVisibility(View.VISIBLE);
        } else {
            splashImageBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a stored image: in RELEASE the copy bundled under assets/images/ by its cache name;
     * otherwise the URI itself, keeping a local copy in path + "images/" if it has none yet.
     */
    public static void loadStoredImage(Activity activity, int appMode, DataRegister dataRegister, String path, String uri,
                                       ImageView imageView, CacheReadyListener cacheReadyListener) {
        if (uri == null) return;
        String showingUri = uri;
        if (appMode == RELEASE) {
            showingUri = "file:///android_asset/images/" + dataRegister.giveCacheToMe(uri);
        } else if (dataRegister.giveCacheToMe(uri) == null) {
            BitmapUtils.storeItInImagesBitmapSplash(activity, dataRegister, uri, path, cacheReadyListener);
        }
        try {
            Glide.with(activity).load(Uri.parse(showingUri)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor("#007f7b");
        }
    }
}
