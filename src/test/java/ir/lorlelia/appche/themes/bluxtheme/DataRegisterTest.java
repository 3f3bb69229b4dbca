/*
 * Checks, under Robolectric, that constructing a DataRegister on a fresh temporary folder seeds
 * default settings, a database file, four category entries, one card list per category and cached
 * image names. It then checks that a changed value and the seeded categories survive closing and
 * reopening on the same folder, so the seeding is not repeated. giveItToMe reads a string by key
 * and returns null for unknown keys, giveCacheToMe maps an image address to a cached file name,
 * and storeItForMe writes a value.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.content.Context;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;

import static org.junit.Assert.*;

/** A new app folder is seeded once by DataRegister itself. */
@RunWith(RobolectricTestRunner.class)
public class DataRegisterTest {
    @Test
    public void newFolderIsSeededOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = MenuTest.folder();
        DataRegister dr = new DataRegister(context, path);
        assertEquals("آشپزی مدرن", dr.giveItToMe("splash_text"));
        assertEquals("#008080", dr.giveItToMe("splash_color"));
        assertEquals("تیم توسعه نمونه", dr.giveItToMe("about_banner_title"));
        assertEquals("email", dr.giveItToMe("about_send_type"));
        assertEquals("طرز تهیه انواع خوراکی ها", dr.giveItToMe("menu_title"));
        assertEquals("true", dr.giveItToMe("adad"));
        assertTrue(new File(path + DataRegister.dbName).isFile());

        // Each category entry's id is also the key under which that category's card list is
        // stored, and the loop reads each list back through giveItToMe with that id.
        JSONArray menus = new JSONArray(dr.giveItToMe("menu_list_data"));
        assertEquals(4, menus.length());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            assertEquals(MenuTest.CATS[i], menus.getJSONObject(i).getString("title"));
            String id = menus.getJSONObject(i).getString("id");
            ids.add(id);
            JSONArray cards = new JSONArray(dr.giveItToMe(id));
            assertEquals(1, cards.length()); // one recipe and no empty entry
            assertTrue(cards.getJSONObject(0).has("title"));
            String image = menus.getJSONObject(i).getString("image");
            assertEquals(image.substring(image.lastIndexOf('/') + 1), dr.giveCacheToMe(image));
        }
        assertEquals("distinct category ids", 4, ids.size());
        assertEquals("blux_splash_image.png", dr.giveCacheToMe(dr.giveItToMe("splash_image")));
        // An unknown key and an address that was never cached both give null rather than an empty
        // string.
        assertNull(dr.giveItToMe("no_such_key"));
        assertNull(dr.giveCacheToMe("file:///android_asset/images/none.jpg"));

        dr.storeItForMe("menu_title", "عنوان دیگر");
        // The register is closed before reopening so that the second instance reads what the first
        // wrote; a second seeding would restore the old title, and comparing the serialised
        // category array would catch any change to the categories.
        dr.close();
        DataRegister again = new DataRegister(context, path);
        assertEquals("عنوان دیگر", again.giveItToMe("menu_title"));
        assertEquals(4, new JSONArray(again.giveItToMe("menu_list_data")).length());
        assertEquals(menus.toString(), again.giveItToMe("menu_list_data"));
    }
}
