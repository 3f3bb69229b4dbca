/*
 * Tests the category menu started the way the builder starts it: DEMO with appId and path extras,
 * and EDIT with the screen size added. The class also holds the helpers that the other test
 * classes import statically. Each test uses a fresh temporary folder, which is seeded on first
 * use. Activities are started with Robolectric, and views are found by walking the decor view
 * depth-first and matching the exact text of visible TextViews. Editor replies are injected with
 * receiveResult, and each change is checked on screen and again in a newly started screen on the
 * same folder, to prove it was stored.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BluxListActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.BluxMenuActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.DemoAlertComponent;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The category menu as the builder starts it (DEMO and EDIT), with the builder's editor results. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * These are the four seeded category titles in stored order; DataRegisterTest checks them
     * against menu_list_data in this order.
     */
    static final String[] CATS = {"نوشیدنی ها", "کیک ها", "بستنی ها", "غذاهای ساده"};

    @Test
    public void gridHeaderAndSearch() {
        BluxMenuActivity m = start(BluxMenuActivity.class, demo(folder()));
        for (String c : CATS) assertTrue(c, shown(m, c));
        // The header is any shown view whose background is a ColorDrawable of 0xFF008080, the
        // opaque form of the seeded splash_color #008080.
        boolean header = false;
        for (View v : views(m))
            header |= v.isShown() && v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == 0xFF008080;
        assertTrue("header in the splash colour", header);

        EditText search = null;
        for (View v : views(m)) if (v instanceof EditText) search = (EditText) v;
        // The search text ends the first and third titles and appears in neither of the other two,
        // which fits a substring filter on titles.
        search.setText("ی ها");
        assertTrue(shown(m, "نوشیدنی ها") && shown(m, "بستنی ها"));
        assertFalse(shown(m, "کیک ها") || shown(m, "غذاهای ساده"));
        search.setText("پیتزا");
        for (String c : CATS) assertFalse(c, shown(m, c));
        // Clearing the search must bring back the whole list.
        search.setText("");
        assertTrue(shown(m, "غذاهای ساده"));
    }

    @Test
    public void categoryOpensItsList() {
        BluxMenuActivity m = start(BluxMenuActivity.class, demo(folder()));
        tapCategory(m, "نوشیدنی ها");
        // Tapping a category starts BluxListActivity without asking for a result, and a list
        // started from that same intent shows only that category's cards.
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(BluxListActivity.class.getName(), next.getComponent().getClassName());
        BluxListActivity l = start(BluxListActivity.class, next);
        assertTrue(shown(l, "نوشیدنی ها") && shown(l, "اسموتی موکا"));
        assertFalse(shown(l, "چیزکیک"));
    }

    @Test
    public void paidCategoryInDemoShowsNoticeUntilDismissedForGood() throws Exception {
        String path = folder();
        DataRegister dr = new DataRegister(RuntimeEnvironment.getApplication(), path);
        JSONArray menus = new JSONArray(dr.giveItToMe("menu_list_data"));
        // Marking the second category iap makes DEMO mode put a notice in front of its list.
        menus.getJSONObject(1).put("iap", true);
        dr.storeItForMe("menu_list_data", menus.toString());
        BluxMenuActivity m = start(BluxMenuActivity.class, demo(path));
        tapCategory(m, "کیک ها");
        IntentForResult closed = shadowOf(m).getNextStartedActivityForResult();
        // After the cancel, the plain started-activity queue still has the notice at its head, so
        // no list was opened.
        shadowOf(m).receiveResult(closed.intent, Activity.RESULT_CANCELED, null); // closed with no answer
        assertEquals("no list", DemoAlertComponent.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // The first pass confirms the notice without ticking and the second ticks its clickable
        // image first; both open the list with the category id as menuId, and only the ticked pass
        // is remembered.
        for (boolean tick : new boolean[]{false, true}) {
            tapCategory(m, "کیک ها");
            IntentForResult notice = shadowOf(m).getNextStartedActivityForResult();
            assertEquals(DemoAlertComponent.class.getName(), notice.intent.getComponent().getClassName());
            DemoAlertComponent d = start(DemoAlertComponent.class, notice.intent);
            if (tick) for (View v : views(d)) if (v instanceof ImageView && v.hasOnClickListeners()) v.performClick();
            text(d, "باشه").performClick();
            shadowOf(m).receiveResult(notice.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
            Intent list = shadowOf(m).getNextStartedActivity();
            assertEquals(BluxListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(menus.getJSONObject(1).getString("id"), list.getStringExtra("menuId"));
        }
        // After the ticked pass, a tap goes straight to the list.
        tapCategory(m, "کیک ها");
        assertEquals("remembered: no notice", BluxListActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editResultsChangeTheMenuAndAreStored() throws Exception {
        String path = folder();
        BluxMenuActivity m = start(BluxMenuActivity.class, edit(path));
        assertTrue(shown(m, "تبلیغ"));
        IntentForResult r = clickFor(m, "ir.lorlelia.appche.component.choose_text.ChooseTextComponent");
        // 342 is the request code of the title text editor, which receives the current menu title
        // as its default.
        assertEquals(342, r.requestCode);
        assertEquals("طرز تهیه انواع خوراکی ها", new JSONObject(r.intent.getStringExtra("data")).getString("default"));
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", "منوی تازه"));
        assertTrue(shown(m, "منوی تازه"));

        r = clickFor(m, "ir.lorlelia.appche.component.choose_category.ChooseMenuComponent");
        assertEquals(5334, r.requestCode);
        assertEquals(4, new JSONObject(r.intent.getStringExtra("data")).getJSONArray("listOffline").length());
        String offline = "[{\"id\":\"11\",\"title\":\"دسته یک\",\"image\":\"file:///android_asset/images/menu3.jpg\",\"iap\":false,\"online\":false}]";
        // Empty data with a listOffline array replaces the categories with those given, here a
        // single one.
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", "").putExtra("listOffline", offline));
        assertTrue(shown(m, "دسته یک"));
        assertFalse(shown(m, "کیک ها"));

        r = clickFor(m, "ir.lorlelia.appche.component.confirm.ConfirmComponent");
        assertEquals(6454, r.requestCode);
        // A ConfirmComponent answer of "0" hides the ad marker, and an answer of "1" brings it
        // back and stores adad as "true".
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", "0"));
        assertFalse(shown(m, "تبلیغ"));

        // A fresh DEMO screen on the same folder must show the stored title and category and no ad
        // marker.
        BluxMenuActivity again = start(BluxMenuActivity.class, demo(path));
        assertTrue(shown(again, "منوی تازه") && shown(again, "دسته یک"));
        assertFalse(shown(again, "نوشیدنی ها") || shown(again, "تبلیغ"));
        BluxMenuActivity e = start(BluxMenuActivity.class, edit(path));
        r = clickFor(e, "ir.lorlelia.appche.component.confirm.ConfirmComponent");
        shadowOf(e).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", "1"));
        assertTrue(shown(e, "تبلیغ"));
        assertEquals("true", new DataRegister(e, path).giveItToMe("adad"));
    }

    @Test
    public void onlineCategoriesFailAtTheHiddenAddress() throws Exception {
        String path = folder();
        BluxMenuActivity m = start(BluxMenuActivity.class, edit(path));
        IntentForResult r = clickFor(m, "ir.lorlelia.appche.component.choose_category.ChooseMenuComponent");
        String offline = new JSONObject(r.intent.getStringExtra("data")).getJSONArray("listOffline").toString();
        // hasOnline with an appOnlineId makes the menu fetch online categories in the background;
        // nothing answers, so the BMA-13 error and a retry button appear beside the offline
        // categories.
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", "")
                .putExtra("listOffline", offline).putExtra("hasOnline", true).putExtra("appOnlineId", "77"));
        waitFor(m, "خطا در برقراری ارتباط : BMA-13");
        assertTrue(shown(m, "تلاش مجدد") && shown(m, "کیک ها"));
        // A fresh DEMO screen on the same folder fails the same way, which shows that the online
        // setting was stored.
        waitFor(start(BluxMenuActivity.class, demo(path)), "خطا در برقراری ارتباط : BMA-13");

        // online turned off: the error row goes and nothing is asked
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", "")
                .putExtra("listOffline", offline).putExtra("hasOnline", false));
        // With hasOnline false nothing should appear, so a fixed wait followed by draining the
        // looper gives any stray request time to show before absence is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(shown(m, "خطا در برقراری ارتباط : BMA-13") || shown(m, "تلاش مجدد"));
        assertEquals("false", new DataRegister(m, path).giveItToMe("hasOnline"));
    }

    /**
     * The clickable tile is taken to be the grandparent of the title text.
     */
    static void tapCategory(Activity m, String title) {
        ((View) text(m, title).getParent().getParent()).performClick();
    }

    /**
     * Makes a new temporary directory per call and adds a trailing slash, because DataRegister
     * paths are joined by concatenation, as path + DataRegister.dbName shows; checked failures are
     * rethrown unchecked.
     */
    static String folder() {
        try {
            return Files.createTempDirectory("blux").toString() + "/";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * DEMO launch: appId 1 and the data folder.
     */
    static Intent demo(String path) {
        return new Intent().putExtra("appId", 1L).putExtra("path", path);
    }

    /**
     * EDIT launch: the DEMO extras plus a 480 by 800 screen size under ScreenController's keys.
     */
    static Intent edit(String path) {
        return demo(path).putExtra(ScreenController.widthKey, 480).putExtra(ScreenController.heightKey, 800);
    }

    /**
     * setup() creates, starts, resumes and shows the activity, and draining the main looper
     * afterwards runs posted work before any assertion.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Collects every view under the decor view depth-first in pre-order; rowButtons and clickFor
     * rely on this order.
     */
    static List<View> views(Activity a) {
        List<View> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }

    static TextView text(Activity a, String s) {
        for (View v : views(a))
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(s)) return (TextView) v;
        return null;
    }

    static boolean shown(Activity a, String s) {
        return text(a, s) != null;
    }

    /** Waits (for a background request) until the text shows. */
    static void waitFor(Activity a, String s) throws InterruptedException {
        // Polls every 20 ms, draining the main looper each round, for at most 500 rounds (about
        // ten seconds), then asserts with the text as the message.
        for (int k = 0; k < 500 && !shown(a, s); k++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(s, shown(a, s));
    }

    /** Clicks the screen's markers until one starts the given action or class for a result. */
    static IntentForResult clickFor(Activity a, String target) {
        // Each shown clickable ImageView is clicked in view order, and every start-for-result
        // queued by that click is drained; the first whose action or component class equals the
        // target is returned. Unmatched starts are dropped, and clicks made before the match stay
        // in effect.
        for (View v : views(a)) {
            if (!(v instanceof ImageView) || !v.isShown() || !v.hasOnClickListeners()) continue;
            v.performClick();
            IntentForResult r;
            while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
                if (target.equals(r.intent.getAction()) || (r.intent.getComponent() != null && target.equals(r.intent.getComponent().getClassName())))
                    return r;
        }
        // Reached only when no clickable image started the target; fail throws, so the return
        // below is never reached.
        fail("nothing started " + target);
        return null;
    }
}
