/*
 * Robolectric tests of category search, item pages and SearchItem's rules. Each test that calls
 * seed() gets a fresh DataRegister folder and reads the first menu entry from it. The activities
 * are driven only through their views: the tests walk the decor view tree, click rows and icons,
 * and read the intents the shadows record. The helpers views, text and bolded each idle the main
 * looper 200 ms before walking the tree, so queued layout and callbacks run first. searchItemRules
 * builds SearchItem and the list row directly and measures the row's text layout.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.item.BluxItemActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BluxListActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.ChooseSelectSubListComponent;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.CustomTypefaceSpan;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.SearchItem;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.MenuItemObject;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search in a category, reading an item (video included), the EDIT item chooser and SearchItem's rules. */
@RunWith(RobolectricTestRunner.class)
public class SearchItemTest {
    /**
     * The searched word; searchRowsOpenTheItemWithEveryHit needs it to occur at least twice in the
     * first item's desc.
     */
    static final String WORD = "قهوه";
    /**
     * The player cannot open this URL until searchVideo registers media info for it with
     * ShadowMediaPlayer.
     */
    static final String VIDEO = "http://127.0.0.1:9/v.mp4";
    String path;
    JSONObject menu;
    DataRegister dr;

    void seed() throws Exception {
        // A nanoTime-named subfolder gives each test its own empty store, so data stored by one
        // test cannot leak into another.
        File dir = new File(System.getProperty("java.io.tmpdir"), "search-test/" + System.nanoTime());
        dir.mkdirs();
        path = dir.getAbsolutePath() + "/";
        dr = new DataRegister(RuntimeEnvironment.getApplication(), path);
        // The test expects a new DataRegister folder to already hold a menu_list_data array, and
        // uses its first menu.
        menu = new JSONArray(dr.giveItToMe("menu_list_data")).getJSONObject(0);
    }

    static void all(View v, List<View> out) {
        out.add(v);
        // Pre-order walk: a group is added before its children, so the last match found by callers
        // is the deepest or latest view.
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) all(((ViewGroup) v).getChildAt(k), out);
    }

    static List<View> views(Activity a) {
        // Every call advances the main looper by 200 ms, so callers may also use it just to let
        // posted work finish.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        List<View> out = new ArrayList<>();
        all(a.getWindow().getDecorView(), out);
        return out;
    }

    static TextView text(Activity a, String s) {
        // String.matches treats s as a regex that must match the whole text, so a plain string
        // works only while it has no regex metacharacters.
        for (View v : views(a)) if (v instanceof TextView && ((TextView) v).getText().toString().matches(s)) return (TextView) v;
        return null;
    }

    static List<TextView> bolded(Activity a) {
        List<TextView> out = new ArrayList<>();
        for (View v : views(a))
            if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned
                    && ((Spanned) ((TextView) v).getText()).getSpans(0, 100000, CustomTypefaceSpan.class).length > 0) out.add((TextView) v);
        return out;
    }

    /**
     * The list filters rows as the field changes. The second row opens the item with every hit,
     * and the item's counter steps through the hits.
     */
    @Test
    public void searchRowsOpenTheItemWithEveryHit() throws Exception {
        seed();
        MenuItemObject m = new MenuItemObject();
        m.setId(menu.getString("id"));
        m.setTitle(menu.getString("title"));
        m.setImageData(menu.getString("image"));
        // The list activity reads the menu as both an id and the JSON of the MenuItemObject, plus
        // the app id and the data path.
        Intent i = new Intent().putExtra("menuId", m.getId()).putExtra("menuIdObject", m.toJson()).putExtra("appId", 1L).putExtra("path", path);
        BluxListActivity list = Robolectric.buildActivity(BluxListActivity.class, i).setup().get();
        String desc = new JSONArray(dr.giveItToMe(m.getId())).getJSONObject(0).getString("desc");
        // With limit -1, trailing empty parts are kept, so parts minus one equals the occurrences.
        // For example, "x قهوه y قهوه" splits into 3 parts, giving 2 hits.
        int hits = desc.split(WORD, -1).length - 1;
        // At least two hits are needed because rows.get(1) is clicked below.
        assertTrue(hits > 1);

        EditText field = null;
        // If there are several EditTexts, the last one in pre-order wins.
        for (View v : views(list)) if (v instanceof EditText) field = (EditText) v;
        // A word that does not occur must leave no bolded row, which also checks that the filter
        // clears stale rows.
        field.setText("واژه‌ای که نیست");
        assertEquals(0, bolded(list).size());
        field.setText(WORD);
        List<TextView> rows = bolded(list);
        // One bolded row per occurrence, so rows are per hit, not per item.
        assertEquals(hits, rows.size());
        for (TextView row : rows) {
            Spanned s = (Spanned) row.getText();
            // Each row's first bold span must cover exactly the searched word.
            CustomTypefaceSpan bold = s.getSpans(0, s.length(), CustomTypefaceSpan.class)[0];
            assertEquals(WORD, s.subSequence(s.getSpanStart(bold), s.getSpanEnd(bold)).toString());
        }

        ((View) rows.get(1).getParent()).performClick();
        Intent item = shadowOf(list).getNextStartedActivity();
        assertEquals(BluxItemActivity.class.getName(), item.getComponent().getClassName());
        // The item receives every hit as a JSON array, and selectedSearchIndex is the char offset
        // in desc of the clicked hit.
        assertEquals(hits, new JSONArray(item.getStringExtra("searchItems")).length());
        // The offset of the second occurrence, found by searching from one past the first.
        int second = desc.indexOf(WORD, desc.indexOf(WORD) + 1);
        assertEquals(second, item.getIntExtra("selectedSearchIndex", -1));

        BluxItemActivity page = Robolectric.buildActivity(BluxItemActivity.class, item).setup().get();
        TextView body = bolded(page).get(0);
        // The body bolds every hit, while current() checks that only one of them has the
        // background highlight.
        assertEquals(hits, ((Spanned) body.getText()).getSpans(0, desc.length(), CustomTypefaceSpan.class).length);
        assertEquals(second, current(body));
        // The counter shows a 1-based position, 2 here, for the second row, followed by the total.
        TextView counter = text(page, "2 از " + hits);
        assertNotNull(counter);
        ViewGroup header = (ViewGroup) counter.getParent();
        // The view just before the counter in the header advances to the next hit, and the one two
        // before goes back.
        header.getChildAt(header.indexOfChild(counter) - 1).performClick();
        assertEquals("3 از " + hits, counter.getText().toString());
        // After advancing, the highlight moves to the third occurrence's offset.
        assertEquals(desc.indexOf(WORD, second + 1), current(body));
        header.getChildAt(header.indexOfChild(counter) - 2).performClick();
        assertEquals("2 از " + hits, counter.getText().toString());
    }

    /**
     * Exactly one BackgroundColorSpan marks the current hit, and its start offset is returned for
     * comparison with desc offsets.
     */
    static int current(TextView t) {
        Spanned s = (Spanned) t.getText();
        BackgroundColorSpan[] b = s.getSpans(0, s.length(), BackgroundColorSpan.class);
        assertEquals(1, b.length);
        return s.getSpanStart(b[0]);
    }

    /**
     * One card holding text, line, link, image, video and form elements, checked through clicks,
     * toasts and the video box's layout.
     */
    @Test
    public void itemShowsElementsLinkFormAndVideo() throws Exception {
        seed();
        JSONArray content = new JSONArray()
                .put(new JSONObject("{id:'t',type:'text',content:'متن کارت',size:'medium',align:'right'}"))
                .put(new JSONObject("{id:'l',type:'line'}"))
                .put(new JSONObject("{id:'k',type:'link',title:'پیوند',url:'http://example.com/a',align:'right'}"))
                .put(new JSONObject("{id:'i',type:'image',path:'file:///android_asset/images/mocka.jpg'}"))
                .put(new JSONObject("{id:'v',type:'video',iframe:'" + VIDEO + "'}"))
                .put(new JSONObject("{id:'f',type:'form',content:'نام شما'}"));
        // Overwrites the menu's list with a single card "c8", which the intent then opens by
        // listId and itemId.
        dr.storeItForMe(menu.getString("id"), new JSONArray().put(new JSONObject().put("id", "c8").put("content", content)).toString());
        Intent i = new Intent().putExtra("appId", 1L).putExtra("path", path).putExtra("listId", menu.getString("id")).putExtra("itemId", "c8");
        BluxItemActivity page = Robolectric.buildActivity(BluxItemActivity.class, i).setup().get();

        assertNotNull(text(page, "متن کارت"));
        // Clicking the link must fire ACTION_VIEW with the link's URL as its data.
        text(page, "پیوند").performClick();
        Intent browse = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.com/a", browse.getDataString());
        ((View) text(page, "ارسال").getParent()).performClick();
        assertEquals("برای ثبت فرم، برنامه را به صورت شراکتی یا پولی بسازید", ShadowToast.getTextOfLatestToast());

        TextureView video = null;
        for (View v : views(page)) if (v instanceof TextureView) video = (TextureView) v;
        ViewGroup box = (ViewGroup) video.getParent();
        ViewGroup item = (ViewGroup) box.getParent();
        // The video box has a real height, and the element holding it takes the same height.
        assertTrue(box.getLayoutParams().height > 0);
        assertEquals(box.getLayoutParams().height, item.getLayoutParams().height);
        View enlarge = null, play = null, spinner = null;
        // The box's children are told apart by type: AbsoluteLayout is the enlarge control,
        // ProgressBar the spinner, and an ImageView with a drawable the play button.
        for (int k = 0; k < box.getChildCount(); k++) {
            View c = box.getChildAt(k);
            if (c instanceof AbsoluteLayout) enlarge = c;
            if (c instanceof ProgressBar) spinner = c;
            if (c instanceof ImageView && ((ImageView) c).getDrawable() != null) play = c;
        }
        play.performClick(); // a source the player can't open: a toast, and play can be tapped again
        assertEquals("خطا در پخش ویدیو", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, play.getVisibility());
        // Registers a 5000 ms duration for the video's data source, so the next prepare succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Uri.parse(VIDEO)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        play.performClick();
        // Called only to idle the looper so the player's prepared callbacks run.
        views(page);
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        // Enlarging moves the box to the root, turns it 90 degrees and swaps the root's size: its
        // width becomes the root's height.
        enlarge.performClick();
        View root = page.findViewById(R.id.view_root);
        assertSame(root, box.getParent());
        assertEquals(90f, box.getRotation(), 0);
        assertEquals(root.getHeight(), box.getLayoutParams().width);
        assertEquals(root.getWidth(), box.getLayoutParams().height);
        // The first back press only leaves full screen and returns the box to its element, and the
        // second finishes the page.
        page.onBackPressed();
        assertSame(item, box.getParent());
        assertEquals(0f, box.getRotation(), 0);
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * With screen size extras and no list or item ids, the page shows the stored card and offers
     * an edit marker that opens the chooser.
     */
    @Test
    public void editMarkerPicksTheShownCard() throws Exception {
        seed();
        // Stores a list of one card, which the page shows first.
        dr.storeItForMe(menu.getString("id"), "[" + pictureCard("p0", "کارت اول") + "]");
        Intent i = new Intent().putExtra(ScreenController.widthKey, 320).putExtra(ScreenController.heightKey, 470)
                .putExtra("appId", 1L).putExtra("path", path);
        BluxItemActivity page = Robolectric.buildActivity(BluxItemActivity.class, i).setup().get();
        stackedInCard(page, "p0", "کارت اول");
        for (View v : views(page))
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.marker_page) v.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        // The chooser is started for result with request code 648. Its result carries the chosen
        // card's JSON in "data".
        assertEquals(648, chooser.requestCode);
        assertEquals(ChooseSelectSubListComponent.class.getName(), chooser.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("data", pictureCard("p1", "کارت انتخابی")));
        stackedInCard(page, "p1", "کارت انتخابی");
    }

    /** A card of a title, a picture that is downloaded and comes out taller than its first box, and a last line. */
    String pictureCard(String id, String title) throws Exception {
        // The asset is copied into the test folder so the card points at a file URI that must be
        // downloaded into the cache.
        File pic = new File(path, id + ".jpg");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("images/mocka.jpg")) {
            Files.copy(in, pic.toPath());
        }
        return new JSONObject().put("id", id).put("content", new JSONArray()
                .put(new JSONObject("{id:'a',type:'text',size:'large',align:'middle'}").put("content", title))
                .put(new JSONObject("{id:'b',type:'image'}").put("path", Uri.fromFile(pic).toString()))
                .put(new JSONObject("{id:'c',type:'text',content:'پایان کارت',size:'large',align:'middle'}"))).toString();
    }

    /** Once the picture is in, the items stack from the card's top, and the card and its scroll hold the last one. */
    void stackedInCard(Activity page, String id, String title) throws Exception {
        String pic = Uri.fromFile(new File(path, id + ".jpg")).toString();
        // Polls up to 250 times at 20 ms, which is 5 s, until the picture has a cache entry. The
        // extra 100 ms below lets the relayout settle.
        for (int k = 0; k < 250 && dr.giveCacheToMe(pic) == null; k++) Thread.sleep(20);
        Thread.sleep(100);
        assertNotNull(text(page, title));
        View last = (View) text(page, "پایان کارت").getParent();
        ViewGroup card = (ViewGroup) last.getParent();
        View first = card.getChildAt(0);
        // The first item sits at the card's top padding, which is 25 units of a 470-px panel
        // height as scaled by ScreenController.
        assertEquals((int) ScreenController.getPanelHeightInRelation(470, 25), first.getY(), 0);
        // The last line's bottom stays inside the card, and the card's bottom stays inside its
        // scroll parent, even after the taller picture arrives.
        assertTrue(last.getY() + last.getLayoutParams().height <= card.getLayoutParams().height);
        assertTrue(card.getY() + card.getLayoutParams().height <= ((View) card.getParent()).getLayoutParams().height);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchItemRules() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).get();
        LoadFonts.loadFont(a);
        // Row width and height are 481 and 84 units of a 470-px panel, scaled the same way as in
        // the list.
        int ph = 470, w = (int) ScreenController.getPanelHeightInRelation(ph, 481), h = (int) ScreenController.getPanelHeightInRelation(ph, 84);
        String far = "";
        // Sixty filler words push the third hit far from the text's start, so its part is cut and
        // starts with an ellipsis.
        for (int k = 0; k < 60; k++) far += "واژه" + k + " ";
        // The word occurs three times: in the second line, the third line, and after the first
        // filler block.
        String raw = "سطر یک\nقهوه و شیر\nبا قهوه\n" + far + "قهوه " + far;
        JSONObject e = new JSONObject("{id:'e',type:'text',size:'small'}");
        SearchItem element = new SearchItem(a, "c", e, raw, w, h, "e");
        // A query of only empty strings yields no parts, and empty strings beside a real word are
        // skipped.
        assertEquals(0, element.getStringParts(new String[]{""}).size());
        List<SearchItem> parts = element.getStringParts(new String[]{"", WORD});
        assertEquals(3, parts.size());
        int last = -1;
        for (SearchItem p : parts) {
            int abs = p.getIndexOfFindAbsolute();
            // Parts come out in increasing absolute offset, and each offset points at the word in
            // raw.
            assertTrue(abs > last);
            last = abs;
            assertEquals(WORD, raw.substring(abs, abs + WORD.length()));
            // getIndexOfFind is relative to the part's own shown text, not to raw.
            assertEquals(WORD, p.getContaingText().substring(p.getIndexOfFind(), p.getIndexOfFind() + WORD.length()));
            assertEquals("c", p.getCardId());
            assertEquals("e", p.getElementId());
        }
        // A hit on a short line gets that whole line as its text.
        assertEquals("با قهوه", parts.get(1).getContaingText());
        SearchItem deep = parts.get(2);
        assertTrue(deep.getContaingText().startsWith("…"));
        // The row (2 lines for small text, END ellipsis) still shows the whole word.
        TextView row = BluxListActivity.getSearchText(ph, a, "text", e, deep, new AbsoluteLayout(a), w, h);
        row.measure(View.MeasureSpec.makeMeasureSpec(row.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        Layout l = row.getLayout();
        int line = l.getLineCount() - 1;
        assertTrue(l.getEllipsisCount(line) > 0);
        // The row's last line is ellipsized at the end, yet the hit ends before the ellipsis
        // starts, so the word is fully visible.
        assertTrue(deep.getIndexOfFind() + WORD.length() <= l.getLineStart(line) + l.getEllipsisStart(line));
    }
}
