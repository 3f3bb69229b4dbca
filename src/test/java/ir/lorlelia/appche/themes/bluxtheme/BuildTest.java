/*
 * Robolectric tests that play the builder around BuildProgressCheck. start() builds an app folder,
 * its database and a row in the apps table, then launches the activity. idle() advances the main
 * looper's clock so timed steps run, and answer() checks each step started for a result and
 * replies to it. The tests then inspect the temp folder: the copied database and images, the icon
 * and the manifest. makeItReadyRules tests the image resizing on its own.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import ir.lorlelia.appche.themes.bluxtheme.core.build.BuildProgressCheck;
import ir.lorlelia.appche.themes.bluxtheme.core.build.MakeItReady;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The builder starts BuildProgressCheck and answers its finance steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuildTest {
    /**
     * Permission name expected in the manifest only when a menu item is marked iap.
     */
    static final String BAZAAR = "com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by every start() call and read by manifest() and the assertions, so a second start() in
     * one test moves them to a new folder.
     */
    File app;
    File temp;

    @Test
    public void freeBuild() throws Exception {
        ActivityController<BuildProgressCheck> c = start("free", false);
        Activity a = c.get();
        // A free build needs no answers, so eight seconds of looper time is expected to carry it
        // to the end.
        idle(8);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("free", shadowOf(a).getResultIntent().getStringExtra("buildMode"));
        assertTrue(new File(temp, "assets/" + DataRegister.dbName).isFile());
        assertTrue(new File(temp, "assets/images/menu1.jpg").isFile()); // the template's own images
        // start() stored this image at 1200x600; the longer side is capped at 1024 with the ratio
        // kept: 600 * 1024 / 1200 = 512.
        BitmapFactory.Options about = bounds(new File(temp, "assets/images/about_big.png"));
        assertEquals(1024, about.outWidth);
        assertEquals(512, about.outHeight);
        assertTrue(FileUtils.contentEquals(new File(app, "ic.png"), new File(temp, "res/drawable-hdpi-v4/ic_launcher.png")));

        Document m = manifest();
        Element root = m.getDocumentElement();
        assertEquals("com.example.shop", root.getAttribute("package"));
        assertEquals("3", root.getAttribute("android:versionCode"));
        assertEquals("1.2", root.getAttribute("android:versionName"));
        assertEquals("Shop", ((Element) m.getElementsByTagName("application").item(0)).getAttribute("android:label"));
        NodeList perms = m.getElementsByTagName("uses-permission");
        // With no iap item, every uses-permission must have a name and none may be the store
        // payment permission.
        for (int i = 0; i < perms.getLength(); i++) {
            String name = ((Element) perms.item(i)).getAttribute("android:name");
            assertFalse(name.isEmpty() || name.equals(BAZAAR));
        }
        // getAttribute gives "" for a missing attribute, so this passes when the element is there
        // with no value; a missing element would give null and fail.
        assertEquals("", meta(m).get("TapsellToken")); // a free build writes no Tapsell ids
        c.pause().stop().destroy();
        assertTrue(temp.isDirectory()); // a finished build keeps its folder for the builder
    }

    @Test
    public void paidBuildRunsTheBuildersSteps() throws Exception {
        ActivityController<BuildProgressCheck> c = start("paid", true);
        Activity a = c.get();
        // answer() takes the started steps in order (submit, then token, then in-app billing) and
        // checks each action and request code before replying.
        idle(3);
        answer(a, "ir.lorlelia.appche.core.finance.SubmitAppComponent", 71445, "appDbId", "42");
        answer(a, "ir.lorlelia.appche.core.finance.TapsellGetId", 7452, "tapsellShenase", "tok", "tapsellStandardTablighgah", "zone");
        answer(a, "ir.lorlelia.appche.core.finance.IapGetId", 36478, "iapShenase", "rsa", "iapMarket", "BAZAAR");

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("paid", shadowOf(a).getResultIntent().getStringExtra("buildMode"));
        // the database the app is built with holds what the steps returned
        DataRegister built = new DataRegister(a, new File(temp, "assets").getAbsolutePath() + "/");
        assertEquals("42", built.giveItToMe("appDbId"));
        assertEquals("tok", built.giveItToMe("tapsellShenase"));
        assertEquals("zone", built.giveItToMe("tapsellStandardTablighgah"));
        assertEquals("rsa", built.giveItToMe("iapShenase"));
        assertEquals("BAZAAR", built.giveItToMe("iapMarket"));
        Document m = manifest();
        assertEquals("tok", meta(m).get("TapsellToken"));
        assertEquals("zone", meta(m).get("TapsellStandardTablighgah"));
        // The permission is checked in the raw text, not through the parsed permission list.
        assertTrue(manifestText().contains(BAZAAR));
    }

    @Test
    public void cancelOrRefusalEndsTheBuildWithoutTempFolder() throws Exception {
        // cancel after the template was extracted, while the next step is pending
        ActivityController<BuildProgressCheck> c = start("free", false);
        idle(1.7);
        assertTrue(temp.isDirectory());
        // Finds the cancel button by its label text anywhere in the window's view tree.
        click(c.get().getWindow().getDecorView(), "انصراف");
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        c.pause().stop().destroy();
        // The folder is removed on destroy and must still be gone ten seconds later, so no pending
        // step may recreate it.
        assertFalse(temp.exists());
        idle(10);
        assertFalse(temp.exists());

        // the builder's submit step answers "not OK"
        c = start("paid", false);
        idle(3);
        // The first step's request is answered with RESULT_CANCELED and no data, which must end
        // the build too.
        Intent submit = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        shadowOf(c.get()).receiveResult(submit, Activity.RESULT_CANCELED, null);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        idle(10);
        assertFalse(temp.exists());
    }

    @Test
    public void makeItReadyRules() throws Exception {
        File dir = tmp.newFolder();
        // larger than 1024: scaled down, same format, into a folder that doesn't exist yet
        File dst = new File(dir, "out/a/big.png");
        // 2000x1000 is capped to 1024 wide: 1000 * 1024 / 2000 = 512; the missing out/a folders
        // must be created.
        MakeItReady.copyImagesWithResizing(image(new File(dir, "big.png"), 2000, 1000, Bitmap.CompressFormat.PNG), dst);
        BitmapFactory.Options o = bounds(dst);
        assertEquals("image/png", o.outMimeType);
        assertEquals(1024, o.outWidth);
        assertEquals(512, o.outHeight);
        // no extension: the format is the decoded one
        MakeItReady.copyImagesWithResizing(image(new File(dir, "tall"), 600, 1536, Bitmap.CompressFormat.JPEG), dst = new File(dir, "out/tall"));
        o = bounds(dst);
        assertEquals("image/jpeg", o.outMimeType);
        // Here the height is the long side: 600 * 1024 / 1536 = 400.
        assertEquals(400, o.outWidth);
        assertEquals(1024, o.outHeight);
        // 1024 or less: kept as it is
        File small = image(new File(dir, "small.jpg"), 1024, 700, Bitmap.CompressFormat.JPEG);
        MakeItReady.copyImagesWithResizing(small, dst = new File(dir, "out/small.jpg"));
        // A small image is copied byte for byte, not re-encoded.
        assertTrue(FileUtils.contentEquals(small, dst));
        // unreadable source: a missing file, a file that is no image
        File text = new File(dir, "note.png");
        FileUtils.writeStringToFile(text, "not an image", "UTF-8");
        // Each bad source must throw IOException; fail() names the one that didn't.
        for (File bad : new File[]{new File(dir, "missing.png"), text}) {
            try {
                MakeItReady.copyImagesWithResizing(bad, new File(dir, "out/bad.png"));
                fail(bad.getName());
            } catch (IOException expected) {
            }
        }
    }

    /** Plays the builder: an app folder with its data, an icon and a non-asset image, a row in its list of apps. */
    private ActivityController<BuildProgressCheck> start(String mode, boolean iap) throws Exception {
        File mainRoot = tmp.newFolder();
        // Apps/7 matches the appId extra 7 sent below.
        app = new File(mainRoot, "Apps/7");
        temp = new File(app, "temp");
        String path = app.getAbsolutePath() + "/";
        DataRegister data = new DataRegister(RuntimeEnvironment.getApplication(), path);
        image(new File(app, "ic.png"), 96, 96, Bitmap.CompressFormat.PNG);
        image(new File(app, "images/about_big.png"), 1200, 600, Bitmap.CompressFormat.PNG);
        // The URI points outside the app folder; only its cache entry leads to
        // images/about_big.png, which the build must pick up and shrink.
        data.storeItForMe("about_image", "file:///sdcard/Pictures/about.png");
        data.storeCacheForMe("file:///sdcard/Pictures/about.png", "about_big.png");
        if (iap) {
            // Relies on the menu data already in the new database, with at least two items; item 1
            // is marked iap.
            JSONArray menu = new JSONArray(data.giveItToMe("menu_list_data"));
            menu.getJSONObject(1).put("iap", true);
            data.storeItForMe("menu_list_data", menu.toString());
        }
        // INSERT OR REPLACE overwrites any row that already has id 7.
        new DataStore(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO apps (id, package_name, name, version_code, version_name) VALUES (?, ?, ?, ?, ?)",
                new Object[]{7, "com.example.shop", "Shop", 3, "1.2"});
        Intent i = new Intent();
        i.putExtra("appId", 7L);
        i.putExtra("mainRoot", mainRoot.getAbsolutePath() + "/");
        i.putExtra("ppath", "");
        i.putExtra("buildMode", mode);
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(BuildProgressCheck.class, i).setup();
    }

    /**
     * extras come as key, value pairs; an odd count makes extras[k + 1] throw. After replying it
     * idles three seconds so the next step can start.
     */
    private static void answer(Activity a, String action, int request, String... extras) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, next.intent.getAction());
        assertEquals(request, next.requestCode);
        assertEquals("com.example.shop", next.intent.getStringExtra("package"));
        Intent data = new Intent();
        for (int k = 0; k < extras.length; k += 2) data.putExtra(extras[k], extras[k + 1]);
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, data);
        idle(3);
    }

    private static void idle(double seconds) {
        // Advances the main looper's clock, running tasks posted for that span; 1.7 seconds
        // becomes 1700 ms, and any part of a millisecond is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /**
     * Writes a blank ARGB bitmap of the given size in the given format at quality 90, creating
     * parent folders first.
     */
    private static File image(File f, int w, int h, Bitmap.CompressFormat format) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return f;
    }

    private static BitmapFactory.Options bounds(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decoding only the bounds fills outWidth, outHeight and outMimeType without loading
        // pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o;
    }

    private Document manifest() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(temp, "AndroidManifest.xml"));
    }

    private String manifestText() throws IOException {
        return FileUtils.readFileToString(new File(temp, "AndroidManifest.xml"), "UTF-8");
    }

    private static Map<String, String> meta(Document m) {
        // Maps each meta-data name to its value; a repeated name keeps the last value.
        Map<String, String> values = new HashMap<>();
        NodeList list = m.getElementsByTagName("meta-data");
        for (int i = 0; i < list.getLength(); i++)
            values.put(((Element) list.item(i)).getAttribute("android:name"), ((Element) list.item(i)).getAttribute("android:value"));
        return values;
    }

    private static boolean click(View v, String text) {
        // Depth-first: the first TextView with that exact text is clicked and the result of
        // performClick returned; false if nothing matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (click(((ViewGroup) v).getChildAt(k), text)) return true;
        return false;
    }
}
