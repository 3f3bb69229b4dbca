/*
 * Exercises a category's card list in EDIT mode, where edit() adds screen width and height extras,
 * together with its card editor and the category chooser, using MenuTest's view-walking helpers.
 * Editor replies are delivered with receiveResult on the shadow, in place of running the builder's
 * components, which are known here only by their action strings. Each test works in its own
 * temporary folder, so data seeded in one test cannot affect another. Background work such as
 * image caching and online requests is awaited by polling with sleeps and main-looper idling, up
 * to about ten seconds.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.ErrorComponent;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BluxListActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.ChooseRichSubListComponent;

import static ir.lorlelia.appche.themes.bluxtheme.MenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A category's cards in EDIT: the card editor (5334 with 2656/54744), the category chooser (648), online lists. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    /**
     * This asset address is the image in every card that card() builds; its cached copy is looked
     * up to prove that an image was kept.
     */
    static final String IMAGE = "file:///android_asset/load.gif";

    @Test
    public void cardEditorResultIsShownAndStored() throws Exception {
        String path = folder();
        BluxListActivity l = start(BluxListActivity.class, edit(path));
        assertTrue(shown(l, "نوشیدنی ها") && shown(l, "اسموتی موکا"));
        // clickFor taps clickable images until one of them starts the card editor for a result;
        // 5334 is the request code the list uses for that editor.
        IntentForResult r = clickFor(l, ChooseRichSubListComponent.class.getName());
        assertEquals(5334, r.requestCode);
        ChooseRichSubListComponent c = start(ChooseRichSubListComponent.class, r.intent);
        assertTrue(shown(c, "اسموتی موکا"));

        TextView add = text(c, "اضافه کردن آیتم جدید");
        ViewGroup dialog = (ViewGroup) add.getParent();
        // The button that opens the item editor is the sibling right after the add-item label, and
        // it is reached by index because it carries no text.
        dialog.getChildAt(dialog.indexOfChild(add) + 1).performClick();
        IntentForResult item = shadowOf(c).getNextStartedActivityForResult();
        assertEquals("ir.lorlelia.appche.component.choose_rich_item.ChooseRichItemComponent", item.intent.getAction());
        assertEquals(2656, item.requestCode);
        // The new card's id is taken from the data handed to the item editor, and the reply and
        // the later edit check both reuse it.
        String id = new JSONObject(item.intent.getStringExtra("data")).getString("id");
        shadowOf(c).receiveResult(item.intent, Activity.RESULT_OK, new Intent().putExtra("data", card(id, "کارت تازه")));
        assertTrue(shown(c, "اسموتی موکا") && shown(c, "کارت تازه"));

        // These indexes assume two icons per row, edit then delete, in view order: 0 and 1 belong
        // to the seeded card, and 2 and 3 to the new card.
        rowButtons(c).get(2).performClick(); // edit the new card
        item = shadowOf(c).getNextStartedActivityForResult();
        // 54744 marks an edit of an existing card, where 2656 marked a new one, and the card's own
        // id is passed out again.
        assertEquals(54744, item.requestCode);
        assertEquals(id, new JSONObject(item.intent.getStringExtra("data")).getString("id"));
        shadowOf(c).receiveResult(item.intent, Activity.RESULT_OK, new Intent().putExtra("data", card(id, "کارت ویرایش شده")));
        assertTrue(shown(c, "کارت ویرایش شده"));
        assertFalse(shown(c, "کارت تازه"));

        rowButtons(c).get(1).performClick(); // delete the seeded card
        assertFalse(shown(c, "اسموتی موکا"));
        text(c, "اعمال").performClick();
        assertTrue(c.isFinishing());
        // After the seeded card is deleted, only the edited card remains, so the applied array has
        // length one.
        assertEquals(1, new JSONArray(shadowOf(c).getResultIntent().getStringExtra("data")).length());

        // The editor's own result code and intent are forwarded to the list; the list must show
        // the change at once and also store it, which a fresh list on the same folder then proves.
        shadowOf(l).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertTrue(shown(l, "کارت ویرایش شده"));
        assertFalse(shown(l, "اسموتی موکا"));
        BluxListActivity again = start(BluxListActivity.class, edit(path));
        assertTrue(shown(again, "کارت ویرایش شده"));
        assertFalse(shown(again, "اسموتی موکا"));

        DataRegister dr = new DataRegister(RuntimeEnvironment.getApplication(), path);
        // Image caching completes in the background, so the cache entry is polled every 20 ms for
        // up to about ten seconds before the file is checked.
        for (int k = 0; k < 500 && dr.giveCacheToMe(IMAGE) == null; k++) Thread.sleep(20);
        assertTrue("card image kept in images/", new File(path + "images/" + dr.giveCacheToMe(IMAGE)).isFile());
    }

    @Test
    public void chooserPicksTheCategoryAndOnlineListsFail() throws Exception {
        String path = folder();
        DataRegister dr = new DataRegister(RuntimeEnvironment.getApplication(), path);
        // appOnlineId is stored so that the chooser intent can be checked to carry it.
        dr.storeItForMe("appOnlineId", "77");
        // The second category is marked offline and is reused as the chooser reply in both halves
        // of the test.
        JSONObject cakes = new JSONArray(dr.giveItToMe("menu_list_data")).getJSONObject(1).put("online", false);
        BluxListActivity l = start(BluxListActivity.class, edit(path));

        IntentForResult r = clickFor(l, "ir.lorlelia.appche.component.choose_list.ChooseListComponent");
        assertEquals(648, r.requestCode);
        assertEquals("77", r.intent.getStringExtra("appOnlineId"));
        assertEquals(4, new JSONObject(r.intent.getStringExtra("data")).getJSONArray("list").length());

        // An online category with id 555 makes the list request its cards from a server; nothing
        // answers during the test, so the BLA-13 error and a retry button are expected, with no
        // offline cards.
        String online = "{\"id\":\"555\",\"title\":\"آنلاین\",\"image\":\"" + IMAGE + "\",\"online\":true}";
        shadowOf(l).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", online));
        waitFor(l, "خطا در دریافت اطلاعات : BLA-13");
        assertTrue(shown(l, "تلاش مجدد"));
        assertFalse(shown(l, "اسموتی موکا"));

        // Picking the offline category afterwards must clear the error and show that category's
        // own seeded card.
        shadowOf(l).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", cakes.toString()));
        assertTrue(shown(l, "کیک ها") && shown(l, "چیزکیک"));
        assertFalse(shown(l, "خطا در دریافت اطلاعات : BLA-13") || shown(l, "اسموتی موکا"));

        // an online app with no stored categories asks the server, then an offline pick keeps its cards' images
        String other = folder();
        DataRegister od = new DataRegister(RuntimeEnvironment.getApplication(), other);
        od.storeItForMe("hasOnline", "true");
        // Storing null under menu_list_data leaves no stored categories, while the cakes card list
        // stays stored under its id for the later offline pick.
        od.storeItForMe("menu_list_data", null);
        od.storeItForMe(cakes.getString("id"), "[" + card("c1", "کارت کیک") + "]");
        BluxListActivity o = start(BluxListActivity.class, edit(other));
        waitFor(o, "خطا در دریافت اطلاعات : BLA-13");
        IntentForResult pick = clickFor(o, "ir.lorlelia.appche.component.choose_list.ChooseListComponent");
        shadowOf(o).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", cakes.toString()));
        assertTrue(shown(o, "کارت کیک"));
        for (int k = 0; k < 500 && od.giveCacheToMe(IMAGE) == null; k++) Thread.sleep(20);
        assertNotNull("an offline card's image is kept", od.giveCacheToMe(IMAGE));
    }

    @Test
    public void onlineCardEditorApplyFails() throws Exception {
        // Editor data flagged isOnline with a menuId makes apply send the list to a server; the
        // failure must open ErrorComponent with a desc ending in CMC-11 and keep the editor open.
        String data = "{\"isOnline\":true,\"menuId\":\"555\",\"list\":[" + card("1", "کارت") + "]}";
        ChooseRichSubListComponent c = start(ChooseRichSubListComponent.class, new Intent().putExtra("data", data));
        text(c, "اعمال").performClick();
        Intent error = null;
        // The request runs off the main thread, so each round sleeps, drains the main looper so
        // the failure is delivered, and checks for a started activity, for up to about ten
        // seconds.
        for (int k = 0; k < 500 && error == null; k++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            error = shadowOf(c).getNextStartedActivity();
        }
        assertEquals(ErrorComponent.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getStringExtra("desc").endsWith("CMC-11"));
        assertFalse(c.isFinishing());
        assertTrue(shown(c, "اعمال"));
    }

    /**
     * Builds one card as JSON: the given id plus a content array holding a large centred title
     * text, a small right-aligned description text and an image at IMAGE.
     */
    static String card(String id, String title) throws Exception {
        return new JSONObject().put("id", id).put("content", new JSONArray()
                .put(new JSONObject("{\"id\":\"t\",\"type\":\"text\",\"size\":\"large\",\"align\":\"middle\"}").put("content", title))
                .put(new JSONObject("{\"id\":\"d\",\"type\":\"text\",\"size\":\"small\",\"align\":\"right\",\"content\":\"شرح\"}"))
                .put(new JSONObject().put("id", "i").put("type", "image").put("path", IMAGE))).toString();
    }

    /** The editor's edit and delete icons, row by row. */
    static List<View> rowButtons(Activity c) {
        // Only clickable images that come after the first ScrollView in the depth-first walk are
        // counted, which leaves out clickable images placed before the scrolling rows.
        List<View> out = new ArrayList<>();
        boolean inRows = false;
        for (View v : views(c)) {
            inRows |= v instanceof ScrollView;
            if (inRows && v instanceof ImageView && v.hasOnClickListeners()) out.add(v);
        }
        return out;
    }
}
