/*
 * Covers the purchase of a paid category, the banner ad on the menu, list and item screens, and
 * session timing with its event records, using Robolectric and a local HttpServer for server
 * calls. Purchase answers depend on IabHelper's static paid flag and session time lives in
 * AnalysisBaseActivity's static fields, so tearDown resets both after each test. Each app gets its
 * own folder under the files directory. Screens are started by the class named in the intent,
 * views are found by exact text, and background work is awaited by idling the main looper between
 * sleeps.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import ir.lorlelia.appche.themes.bluxtheme.core.analysis.BluxUserDataStore;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.BlockData;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.item.BluxItemActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.BluxMenuActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments.UserDataStore;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.AnalysisBaseActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.util.IabHelper;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Purchase of a paid category, the banner ad and the usage records. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsAdsTest {
    // Any self-signed RSA certificate: a signature for the installed app, as a device always has.
    private static final String CERT = "MIIBbzCCARmgAwIBAgIUJDCHAdlM6jiI+SZ1rSwh04MB7ZYwDQYJKoZIhvcNAQELBQAwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTcyMzE5NDhaFw0yNjEyMTgyMzE5NDhaMAwxCjAIBgNVBAMMAXQwXDANBgkqhkiG9w0BAQEFAANLADBIAkEA1qJSCLQQfv6bjnvSosDyMRjwdPjkJeeUxTMXsZwdFs7JrRqFuExUarNEcz24VxuQRIHjDWsfQV/8X3LqT9y4IwIDAQABo1MwUTAdBgNVHQ4EFgQUYNuXw/eKJz4fxt/xTPdxiaM0wM4wHwYDVR0jBBgwFoAUYNuXw/eKJz4fxt/xTPdxiaM0wM4wDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAANBAEMH6bX6P185680193FH+pUcNrLpt/xh+bYLuwW7FB62g7NZiOQI+UG8tVbEGo2Iw4vGKfWA2z9DaC5arEvamCQ=";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Static fields outlive a single test; without this reset, a paid flag or accumulated time
        // would carry into the next test.
        IabHelper.paid = false;
        AnalysisBaseActivity.totalSessionDuration = 0;
    }

    @Test
    public void bannerFollowsAdadInMenuListAndItem() {
        // Each adad value runs on its own app folder, going from the menu through a tapped
        // category into a tapped card.
        for (String adad : new String[]{"true", "false"}) {
            String path = newApp();
            new DataRegister(app, path).storeItForMe("adad", adad);
            Activity menu = start(demo(new Intent(), path));
            click(find(menu, "نوشیدنی ها"));
            Activity list = start(shadowOf(menu).getNextStartedActivity());
            click(find(list, "اسموتی موکا"));
            Activity item = start(shadowOf(list).getNextStartedActivity());
            for (Activity a : new Activity[]{menu, list, item}) {
                // The banner is looked up by its text and must be visible on every screen exactly
                // when adad is "true".
                TapsellBannerView banner = (TapsellBannerView) find(a, "تبلیغ");
                assertEquals(a + " " + adad, adad.equals("true"), shown(banner));
                // Scaled about its centre, its drawn bottom edge sits on the screen's bottom.
                float bottom = banner.getY() + banner.getLayoutParams().height * (1 + banner.getScaleY()) / 2;
                assertEquals(((View) banner.getParent()).getHeight(), bottom, 2);
            }
        }
    }

    @Test
    public void purchaseFailsUnpaidThenPaidIsStoredAndSent() throws Exception {
        String path = newApp();
        DataRegister data = new DataRegister(app, path);
        JSONArray menus = new JSONArray(data.giveItToMe("menu_list_data"));
        menus.getJSONObject(1).put("iap", true);
        data.storeItForMe("menu_list_data", menus.toString());
        BluxMenuActivity menu = (BluxMenuActivity) start(demo(new Intent(), path));
        // Before any purchase there is one lock icon, on the category marked iap.
        assertEquals(1, locks(menu.getWindow().getDecorView()));

        // As shipped the market answers unpaid: the failure dialog, nothing stored.
        menu.runBazaar();
        // The result dialog is checked only after the main looper has been idled.
        idle();
        assertTrue(shown(find(menu, "خرید انجام نشد،در صورت وجود مشکل با پشتیبانی تماس بگیرید.")));
        assertFalse(shown(find(menu, "تبریک")));
        assertEquals(1, locks(menu.getWindow().getDecorView()));
        // The failed purchase leaves nothing in the payment store.
        assertEquals(0, new UserDataStore(app).getPayments(true).size());

        // Paid, with no server address: success, locks gone, stored, but it stays unsent.
        IabHelper.paid = true;
        menu.runBazaar();
        idle();
        assertTrue(shown(find(menu, "تبریک")));
        assertEquals(0, locks(menu.getWindow().getDecorView()));
        // Ten rounds of a 50 ms sleep plus idling give the background storing time to finish.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, new UserDataStore(app).getPayments(false).size());
        BluxMenuActivity again = (BluxMenuActivity) start(demo(new Intent(), path));
        // isPurchased is private, so reflection reads it to show that a fresh menu on the same app
        // restores the purchase.
        java.lang.reflect.Field purchased = BluxMenuActivity.class.getDeclaredField("isPurchased");
        purchased.setAccessible(true);
        assertTrue(purchased.getBoolean(again));

        // With a server: the market's inventory now holds the purchase, the menu stores it,
        // registers the device, and the unsent payments go out and are marked sent.
        final List<String> got = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port; the handler records each request's path and
        // body, answers /submit with id 7, and answers every other path with a bare success
        // status.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes the Scanner return the whole body as a single token.
            got.add(exchange.getRequestURI().getPath() + " " + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/submit") ? "{\"status\":\"SUCCESS\",\"id\":\"7\"}" : "{\"status\":\"SUCCESS\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The server address is supplied as server_url meta-data on the installed package.
            ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
            if (info.metaData == null) info.metaData = new Bundle();
            info.metaData.putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort());
            again.runBazaar();
            // Waits up to ten seconds until no unsent payment is left.
            long end = System.currentTimeMillis() + 10000;
            while (new UserDataStore(app).getPayments(false).size() > 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                idle();
            }
        } finally {
            server.stop(0);
        }
        assertTrue(shown(find(again, "تبریک")));
        assertEquals(0, new UserDataStore(app).getPayments(false).size());
        assertEquals(2, new UserDataStore(app).getPayments(true).size());
        // Exactly two requests are expected: the device registration at /submit first, then
        // /payments carrying the returned id 7 as myDbId and blux_gold.
        assertEquals(2, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("/submit "));
        assertTrue(got.get(1), got.get(1).startsWith("/payments ") && got.get(1).contains("myDbId=7")
                && got.get(1).contains("blux_gold") && got.get(1).contains("stand-in."));
    }

    @Test
    public void timeAddsUpOnceAndExitAndEnterAreStored() throws Exception {
        // The release folder is seeded and given appDbId 42 before its first category and that
        // category's first card are read for the item screen.
        String release = BlockData.getReleasePath(app);
        DataRegister data = new DataRegister(app, release);
        data.storeItForMe("appDbId", "42");
        String menuId = new JSONArray(data.giveItToMe("menu_list_data")).getJSONObject(0).getString("id");
        String itemId = new JSONArray(data.giveItToMe(menuId)).getJSONObject(0).getString("id");

        // Each stretch on screen (resume to pause; here set to 5 s) is counted once, also when the screen closes.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(BluxMenuActivity.class, demo(new Intent(), newApp())).setup();
        // Back-dating the start of the stretch by 5000 ms makes the pause add about 5 s; the upper
        // bound of 6000 proves that stop and destroy did not add it again.
        AnalysisBaseActivity.partSessionStartTime = System.currentTimeMillis() - 5000;
        c.pause().stop().destroy();
        long total = AnalysisBaseActivity.totalSessionDuration;
        assertTrue(total + "", total >= 5000 && total < 6000);
        // The total is also persisted and can be read back through getPrevTotalSession.
        assertEquals(total, AnalysisBaseActivity.getPrevTotalSession(app));

        // The item screen in RELEASE records "Enter" for what it shows.
        Intent i = new Intent().putExtra("release", "release").putExtra("path", release)
                .putExtra("listId", menuId).putExtra("itemId", itemId);
        c = Robolectric.buildActivity(BluxItemActivity.class, i).setup();
        // Another 2000 ms, so the total of 5000 + 2000 must fall from 7000 up to just below 8000.
        AnalysisBaseActivity.partSessionStartTime = System.currentTimeMillis() - 2000;
        c.pause().stop().destroy();
        total = AnalysisBaseActivity.totalSessionDuration;
        assertTrue(total + "", total >= 7000 && total < 8000);

        // A RELEASE menu refused by the licence check (signed, but not as "cfier" says) still
        // records "Exit" with the total.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(java.util.Base64.getDecoder().decode(CERT))};
        // Only create() is called, because the licence check finishes the menu during creation and
        // shows a toast.
        c = Robolectric.buildActivity(BluxMenuActivity.class, new Intent().putExtra("release", "release").putExtra("path", release)).create();
        assertTrue(c.get().isFinishing());
        assertEquals("نسخه نامعتبر است", ShadowToast.getTextOfLatestToast());
        c.destroy();
        // Destroying the refused screen adds no time, and getPrevTotalSession then gives -1.
        assertEquals(total, AnalysisBaseActivity.totalSessionDuration);
        assertEquals(-1, AnalysisBaseActivity.getPrevTotalSession(app));

        // Exactly two events are expected, in insertion order: Enter from the item screen with its
        // menu and card ids, then Exit from the refused menu with the total as a string duration.
        Cursor events = new BluxUserDataStore(app).getReadableDatabase().rawQuery("SELECT screen, action, data FROM events ORDER BY id", null);
        assertEquals(2, events.getCount());
        events.moveToFirst();
        assertEquals("BluxItem Enter", events.getString(0) + " " + events.getString(1));
        JSONObject enter = new JSONObject(events.getString(2));
        assertEquals(menuId + " " + itemId, enter.getString("menuId") + " " + enter.getString("itemId"));
        events.moveToNext();
        assertEquals("BluxMenu Exit {\"duration\":\"" + total + "\"}", events.getString(0) + " " + events.getString(1) + " " + events.getString(2));
        events.close();
    }

    /**
     * Each call makes a folder under files/Apps named by nanoTime and ends it with a slash for
     * DataRegister's path joins.
     */
    private String newApp() {
        File dir = new File(app.getFilesDir(), "Apps/" + System.nanoTime());
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    private static Intent demo(Intent i, String path) {
        return i.putExtra("appId", 1L).putExtra("path", path);
    }

    private static Activity start(Intent intent) {
        try {
            // An intent with no component class is treated as the menu launch.
            Class<? extends Activity> type = Class.forName(intent.getComponent() == null ? BluxMenuActivity.class.getName()
                    : intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        return v;
    }

    private static View find(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // well as plain strings; the first match in depth-first order wins, whether or not it is
        // visible.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                View found = find(((ViewGroup) v).getChildAt(k), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static boolean shown(View v) {
        // A view counts as shown only if it and every ancestor view up to the root are VISIBLE.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** Visible lock icons in the menu grid. */
    private static int locks(View v) {
        // An image counts as a lock only when it is shown, has a drawable, and Robolectric records
        // that drawable as created from R.drawable.purchase_luck; the counts of all children are
        // then added.
        int n = v instanceof ImageView && shown(v) && ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.purchase_luck ? 1 : 0;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) n += locks(((ViewGroup) v).getChildAt(k));
        return n;
    }
}
