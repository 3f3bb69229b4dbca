/*
 * Robolectric tests of the splash screen's start modes and the About page, plus
 * BluxSplashActivity's static background and header helpers. Each test stores data in its own temp
 * folder, except the launcher test, which uses the app's files dir. Views are found by a
 * depth-first walk of the decor view. Delayed navigation is driven by advancing the main looper's
 * clock with idle.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Predicate;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.about.BluxAboutActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.BluxMenuActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.RoundedImageView;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.CacheReadyListener;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAboutTest {
    /**
     * Each call makes a new temp folder, so stored values from one test do not reach another.
     */
    private static String newFolder() throws Exception {
        return Files.createTempDirectory("splash-about").toString() + "/";
    }

    /**
     * Depth-first, pre-order search that returns the first view the predicate accepts, or null.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = find(((ViewGroup) v).getChildAt(k), p);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Matches the whole text exactly, unlike a contains test.
     */
    private static TextView text(Activity a, String s) {
        return (TextView) find(a.getWindow().getDecorView(), v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()));
    }

    /**
     * True only if a visible view has a ColorDrawable background of exactly this colour. Other
     * drawables are ignored.
     */
    private static boolean shownColor(Activity a, int color) {
        return find(a.getWindow().getDecorView(), v -> v.isShown() && v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == color) != null;
    }

    /**
     * Advances the main looper's clock, which runs delayed posts such as the splash timer.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * With appId, path and buildTime, the splash shows stored colours and moves to the menu after
     * its delay. With only size extras, it never leaves.
     */
    @Test
    public void demoSplashShowsStoredValuesThenMenu_editStays() throws Exception {
        String path = newFolder();
        Intent intent = new Intent().putExtra("appId", 7L).putExtra("path", path).putExtra("buildTime", 5L);
        Activity splash = Robolectric.buildActivity(BluxSplashActivity.class, intent).setup().get();
        assertEquals(Color.WHITE, text(splash, "آشپزی مدرن").getCurrentTextColor());
        assertTrue(shownColor(splash, Color.parseColor("#008080")));
        // Nothing starts before the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        idle(3000);
        // After 3000 ms the menu starts with the splash's extras carried over and no release flag.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BluxMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7L, next.getLongExtra("appId", 0));
        assertEquals(5L, next.getLongExtra("buildTime", 0));
        assertEquals(path, next.getStringExtra("path"));
        assertFalse(next.hasExtra("release"));
        assertTrue(splash.isFinishing());

        // Screen size extras and no appId give a preview that stays up even after 5000 ms.
        Intent edit = new Intent().putExtra(ScreenController.widthKey, 300).putExtra(ScreenController.heightKey, 500).putExtra("path", path);
        Activity preview = Robolectric.buildActivity(BluxSplashActivity.class, edit).setup().get();
        idle(5000);
        assertNotNull(text(preview, "آشپزی مدرن"));
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertFalse(preview.isFinishing());
    }

    /**
     * A start with no extras is a release start: the data goes to the app's files dir, and the
     * menu rejects a signature it does not accept.
     */
    @Test
    public void launcherStartIsReleaseAndMenuRefuses() throws Exception {
        Activity splash = Robolectric.buildActivity(BluxSplashActivity.class).setup().get();
        String releasePath = splash.getFilesDir().getAbsolutePath() + "/";
        // The release start creates the database file in the files dir before the delay.
        assertTrue(new File(releasePath + DataRegister.dbName).exists());
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BluxMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("release"));
        assertEquals(releasePath, next.getStringExtra("path"));
        assertTrue(splash.isFinishing());

        // An installed app is signed; Robolectric gives none, so sign it with a certificate that is not cfier's.
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loads the JDK's default truststore and signs the package with its first RSA certificate.
        ks.load(new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts"), null);
        for (String alias : Collections.list(ks.aliases()))
            if (ks.getCertificate(alias).getPublicKey() instanceof RSAPublicKey) {
                shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName()).signatures =
                        new Signature[]{new Signature(ks.getCertificate(alias).getEncoded())};
                break;
            }
        Activity menu = Robolectric.buildActivity(BluxMenuActivity.class, next).setup().get();
        // With that signature the menu finishes at once and shows a toast.
        assertTrue(menu.isFinishing());
        assertEquals("نسخه نامعتبر است", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The menu's tag icon opens About, which shows stored or default texts and a mail button. A
     * stored title replaces its default.
     */
    @Test
    public void tagIconOpensAboutWithStoredTextsAndMail() throws Exception {
        String path = newFolder();
        Activity menu = Robolectric.buildActivity(BluxMenuActivity.class, new Intent().putExtra("appId", 3L).putExtra("path", path)).setup().get();
        // The tag icon is the clickable ImageView whose drawable came from blux_tag_icon.
        find(menu.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners() && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.blux_tag_icon).performClick();
        Intent aboutIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(BluxAboutActivity.class.getName(), aboutIntent.getComponent().getClassName());

        Activity about = Robolectric.buildActivity(BluxAboutActivity.class, aboutIntent).setup().get();
        for (String s : new String[]{"تیم توسعه نمونه", "آشنایی با تیم نمونه", "ارتباط با ما", "شهر نمونه، خیابان نمونه، ..."})
            assertNotNull(s, text(about, s));
        assertTrue(shownColor(about, Color.parseColor("#008080")));
        View button = text(about, "ارسال ایمیل");
        // The mail button lies within its parent's height, so it can be reached by scrolling.
        assertTrue(button.getY() + button.getHeight() <= ((View) button.getParent()).getHeight()); // scrolls into view
        button.performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        // The button sends an ACTION_SENDTO intent with a mailto URI.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:info@example.com"), mail.getData());

        // Storing about_item1_title replaces the default text on the next About page.
        new DataRegister(menu, path).storeItForMe("about_item1_title", "داستان ما");
        Activity again = Robolectric.buildActivity(BluxAboutActivity.class, aboutIntent).setup().get();
        assertNotNull(text(again, "داستان ما"));
        assertNull(text(again, "آشنایی با تیم نمونه"));
    }

    /**
     * Static helpers that parse the splash value and paint the header for a plain colour, an image
     * and a pattern.
     */
    @Test
    public void splashValueModesAndHeaderPainting() throws Exception {
        String image = "{\"mode\":\"image\",\"value\":\"file:///android_asset/images/menu1.jpg\"}";
        String pattern = "{\"mode\":\"pattern\",\"value\":\"file:///android_asset/images/ice.jpg\",\"pattern_color\":\"#112233\"}";
        // A plain colour string or null counts as old mode. A JSON value with a mode is new mode.
        assertTrue(BluxSplashActivity.isSplashBgOldMode("#008080"));
        assertTrue(BluxSplashActivity.isSplashBgOldMode(null));
        assertFalse(BluxSplashActivity.isSplashBgOldMode(image));
        assertEquals(BluxSplashActivity.IMAGESPLASH, BluxSplashActivity.splashBgmode(false, image));
        assertEquals("file:///android_asset/images/ice.jpg", BluxSplashActivity.splashBgValue(false, pattern));
        assertEquals("file:///x.png", BluxSplashActivity.logoValue(false, "{\"logo\":\"file:///x.png\"}"));

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String path = newFolder();
        DataRegister dr = new DataRegister(a, path);
        File picture = new File(path + "own.png");
        // A 4x4 PNG in the folder serves as the user's own round image, so there is a file to
        // cache.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        String own = Uri.fromFile(picture).toString();
        AbsoluteLayout color = new AbsoluteLayout(a), hover = new AbsoluteLayout(a), border = new AbsoluteLayout(a);
        ImageView bg = new ImageView(a);
        RoundedImageView logo = new RoundedImageView(a);
        logo.setLayoutParams(new AbsoluteLayout.LayoutParams(40, 40, 0, 0));
        // The border starts at zero width, so a width over the logo's 40 px shows that the ring
        // was drawn.
        border.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        TextView title = new TextView(a);
        title.setText("دسته");

        // Old mode, light colour: dark title, a ring behind the round image, which gets cached first.
        String[] cached = new String[1];
        // Records the cache path the listener receives once the image is cached.
        CacheReadyListener listener = sdPath -> cached[0] = sdPath;
        // Old mode with light #f0f0f0: colour layer shown, image and hover hidden, title turned
        // dark, logo and ring shown.
        BluxSplashActivity.updateColors(300, 500, a, "#f0f0f0", "t", own, color, hover, bg, BluxSplashActivity.DEMO, dr, path,
                logo, title, border, listener);
        assertEquals(Color.parseColor("#f0f0f0"), ((ColorDrawable) color.getBackground()).getColor());
        assertEquals(View.VISIBLE, color.getVisibility());
        assertEquals(View.GONE, bg.getVisibility());
        assertEquals(View.GONE, hover.getVisibility());
        assertEquals(Color.parseColor("#222222"), title.getCurrentTextColor());
        assertEquals("دسته", title.getText().toString());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(border.getLayoutParams().width > 40);
        // Waits up to 5 s of real time, idling the looper 50 ms at a time, for the cache listener
        // to fire.
        for (long end = System.currentTimeMillis() + 5000; cached[0] == null && System.currentTimeMillis() < end; ) idle(50);
        // The path passed is the folder, then "images/", then the cache name DataRegister gives
        // the image.
        assertEquals(path + "images/" + dr.giveCacheToMe(own), cached[0]);

        // New mode, image without logo: image under the hover, white title, no logo, no ring.
        BluxSplashActivity.updateColors(300, 500, a, image, "t", "{\"logo\":\"\"}", color, hover, bg, BluxSplashActivity.DEMO, dr, path,
                logo, title, border, null);
        assertEquals(View.GONE, color.getVisibility());
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertEquals(View.VISIBLE, hover.getVisibility());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals(View.GONE, border.getVisibility());

        // New mode, pattern: its colour stays a ColorDrawable under the image (the menu's lock icons read it).
        BluxSplashActivity.updateColors(300, 500, a, pattern, "t", own, color, hover, bg, BluxSplashActivity.DEMO, dr, path,
                logo, title, border, null);
        assertEquals(View.VISIBLE, color.getVisibility());
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) color.getBackground()).getColor());

        // The round view leaves its corners empty.
        logo.setImageDrawable(new ColorDrawable(Color.RED));
        // Lays the view out at 40x40, so the clip uses a radius of 20.
        logo.layout(0, 0, 40, 40);
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.draw(new Canvas(shot));
        // The centre pixel is drawn red, while pixel (1,1), outside the circle, stays fully
        // transparent (0).
        assertEquals(Color.RED, shot.getPixel(20, 20));
        assertEquals(0, shot.getPixel(1, 1));
    }
}
