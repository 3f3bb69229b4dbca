/*
 * Seeds a theme's default settings into a SQLite database through DataRegister. Plain settings for
 * the splash screen, about page and menu title go in as string key/value pairs, and bundled asset
 * image URLs are registered with their file names through storeCacheForMeQuery. Menus are stored
 * in two layers of JSON: a four-element array under "menu_list_data", each menu with a millisecond
 * timestamp id, title and image, then under each menu's id a one-element array of recipe entries
 * with their own timestamp ids. The menu array must be built before the content pass, because each
 * content row's key is read from it.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.init;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the static seeding routine and keeps no state, so each call issues the whole set of
 * queries again with fresh timestamp ids.
 */
public class BluxInitializer {

    /**
     * Blocks the calling thread for at least 200 ms: 4 sleeps of 25 ms in the menu loop plus 4 in
     * the content loop (one recipe for each of the 4 menus).
     */
    public static void setDefaultDatas(Context context, DataRegister dataRegister, SQLiteDatabase database) {
        // Every default is passed to simpleQuery as text, whatever it means to its reader: the
        // color as "#008080", the flag below as "true", and the menus and recipes as serialized
        // JSON.
        dataRegister.simpleQuery(database, "splash_text",          "آشپزی مدرن");

        dataRegister.simpleQuery(database, "splash_color",         "#008080");

        // Only this write has its own try block, so an exception here is printed and the method
        // goes on with the splash image and everything after it; an exception from any other
        // simpleQuery call is not caught in this method.
        try {
            dataRegister.simpleQuery(database, "adad", "true");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String SPLASH_BANNER_URL = "file:///android_asset/images/blux_splash_image.png";
        String SPLASH_BANNER_FILENAME = "blux_splash_image.png";
        dataRegister.simpleQuery(database, "splash_image",         SPLASH_BANNER_URL);
        dataRegister.simpleQuery(database, "splash_source",         "online");
        dataRegister.storeCacheForMeQuery(database, SPLASH_BANNER_URL, SPLASH_BANNER_FILENAME);

        // Blux Hero (About Page Top Image)
        String ABOUT_IMAGE_URL = "file:///android_asset/images/blux_about_image.jpg";
        String ABOUT_IMAGE_FILENAME = "blux_about_image.jpg";
        // The about image follows the splash pattern: the setting holds the asset URL, and that
        // URL is registered with its file name right after.
        dataRegister.simpleQuery(database, "about_image",         ABOUT_IMAGE_URL);
        dataRegister.storeCacheForMeQuery(database, ABOUT_IMAGE_URL, ABOUT_IMAGE_FILENAME);

        dataRegister.simpleQuery(database, "about_banner_title",   "تیم توسعه نمونه");

        // About entries are numbered pairs of _title and _desc keys, item1 and item2, so a further
        // entry would follow the same naming.
        dataRegister.simpleQuery(database, "about_item1_title",       "آشنایی با تیم نمونه");
        dataRegister.simpleQuery(database, "about_item1_desc",        "تیم توسعه نمونه با هدف افزایش کیفیت در محصولات ایرانی فعالیت خود را آغاز می کند.");

        dataRegister.simpleQuery(database, "about_item2_title",       "ارتباط با ما");
        dataRegister.simpleQuery(database, "about_item2_desc",        "شهر نمونه، خیابان نمونه، ...");

        // about_send_type and about_send_value form a pair: the type names the contact channel as
        // "email" and the value holds the destination for that channel.
        dataRegister.simpleQuery(database, "about_send_type",       "email");
        dataRegister.simpleQuery(database, "about_send_value",        "info@example.com");

        dataRegister.simpleQuery(database, "menu_title",           "طرز تهیه انواع خوراکی ها");

        JSONArray menuItemJson = new JSONArray();
        // Builds the four menus, and i chooses which branch fills each item; raising the bound
        // above 4 would add items carrying only an id, with no title or image.
        for (int i = 0; i < 4; i++) {

            JSONObject itemJson = new JSONObject();
            try {
                // The id is epoch milliseconds stored as a JSON number; if the first pass started
                // at 1000, the sleeps below would give roughly 1000, 1025, 1050 and 1075.
                itemJson.put("id", System.currentTimeMillis());

                if (i == 0) {
                    itemJson.put("title", "نوشیدنی ها");
                    String url = "file:///android_asset/images/menu1.jpg";
                    itemJson.put("image", url);
                    // Each branch writes the image URL into the item and registers that same URL
                    // with its file name, keeping the menu JSON and the registered assets in step.
                    dataRegister.storeCacheForMeQuery(database, url, "menu1.jpg");
                }

                if (i == 1) {
                    itemJson.put("title",     "کیک ها");
                    String url = "file:///android_asset/images/menu2.jpg";
                    itemJson.put("image",     url);
                    dataRegister.storeCacheForMeQuery(database, url, "menu2.jpg");
                }

                if (i == 2) {
                    itemJson.put("title",     "بستنی ها");
                    String url = "file:///android_asset/images/menu3.jpg";
                    itemJson.put("image",     url);
                    dataRegister.storeCacheForMeQuery(database, url, "menu3.jpg");
                }

                if (i == 3) {
                    itemJson.put("title",     "غذاهای ساده");
                    String url = "file:///android_asset/images/menu4.jpg";
                    itemJson.put("image",     url);
                    dataRegister.storeCacheForMeQuery(database, url, "menu4.jpg");
                }

                // Add Item In List
                menuItemJson.put(itemJson);

                // Delay so each item gets a distinct timestamp id
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                // Reached only if a put fails; that item is then left out of the array and skips
                // its sleep, while the loop continues with the next index.
                e.printStackTrace();
            }
        }

        // Saving Menu Items
        dataRegister.simpleQuery(database, "menu_list_data",    menuItemJson.toString());

        // The four recipe images are registered up front, and the url variables are reused in the
        // content pass below: url1 for menu index 0 through url4 for index 3.
        String url1 = "file:///android_asset/images/mocka.jpg";
        dataRegister.storeCacheForMeQuery(database, url1, "mocka.jpg");

        String url2 = "file:///android_asset/images/cheese.jpg";
        dataRegister.storeCacheForMeQuery(database, url2, "cheese.jpg");

        String url3 = "file:///android_asset/images/ice.jpg";
        dataRegister.storeCacheForMeQuery(database, url3, "ice.jpg");

        String url4 = "file:///android_asset/images/chips.jpg";
        dataRegister.storeCacheForMeQuery(database, url4, "chips.jpg");

        // Second pass over the built menus. The bound is the array's real length, but the recipe
        // chosen by i assumes that menu index i keeps the order of the first loop.
        for (int i = 0; i < menuItemJson.length(); i++) {
            try {
                // On Android's org.json, getString returns the numeric id in string form (1000
                // becomes "1000"). That string becomes the database key for this menu's recipes.
                JSONObject itemJson = menuItemJson.getJSONObject(i);

                // Post ItemId
                String itemId = itemJson.getString("id");

                // One array per menu; it collects the entries from the inner loop and is saved
                // whole once that loop ends.
                JSONArray itemContentJson = new JSONArray();


                // The inner loop runs exactly once because j is only ever 0, so each menu gets a
                // one-element array; adding entries needs a matching j branch, or the extra
                // entries will be empty objects.
                for (int j = 0; j < 1; j++) {

                    JSONObject contentJson = new JSONObject();

                    if (i== 0) {
                        if (j== 0) {
                            // Content ids are taken after all menu ids, so they are later
                            // timestamps than any menu id from the same call.
                            contentJson.put("id",           System.currentTimeMillis());
                            contentJson.put("title",        "اسموتی موکا");
                            // Each recipe points at the image registered above for the same index,
                            // so recipe and menu stay visually paired.
                            contentJson.put("image",        url1);
                            // desc is a single multi-line string, with \n between lines and blank
                            // lines between paragraphs, stored inside the JSON exactly as written.
                            contentJson.put("desc",         "آماده سازی :10 دقیقه\n" +
                                    "\n" +
                                    "مواد لازم جهت تهیه اسموتی موکا برای 2 نفر:\n" +
                                    "قهوه سیاه بدون شکر ،خنک شده : 375 میلی لیتر\n" +
                                    "خامه پر چرب : 250 میلی لیتر\n" +
                                    "ماست پر چرب : 250 میلی لیتر\n" +
                                    "وانیل : 2 قاشق چای خوری\n" +
                                    "مایع شکلات : 4 قاشق غذا خوری\n" +
                                    "       \n" +
                                    "طرز تهیه اسموتی موکا:\n" +
                                    "- دو عدد لیوان را در فریزر بگذارید تا خنک شود\n" +
                                    "\n" +
                                    "- لیوانها را از فریزر در آورید و داخل هر کدام 4 تکه یخ بریزید و تا نیمه با قهوه سیاه که خنک شده بود پور کنید\n" +
                                    "\n" +
                                    "-  ماست و اسانس وانیل را با هم به خوبی مخلوط کنید ، خامه و سیروپ شکلات را به آن اضافه کنید و خوب به هم بزنید ، برای این کار میتوانید از هم زن برقی برای چند ثانیه کوتاه استفاده کنید\n" +
                                    "\n" +
                                    "-  مایه را روی قهوه بریزید و با دانه های قهوه تزئین کنید\n" +
                                    "\n" +
                                    "منبع : beryooni.com");
                        }
                    }

                    if (i== 1) {
                        if (j== 0) {
                            // The second menu's recipe repeats the pattern with url2; only the
                            // title, image and description differ from the first branch.
                            contentJson.put("id",           System.currentTimeMillis());
                            contentJson.put("title",        "چیزکیک");
                            contentJson.put("image",        url2);
                            contentJson.put("desc",         "این چیز کیک آلبالویی با پایه بیسکویت است.\n" +
                                    "\n" +
                                    "_ برای لایه زیرین چیز کیک به  250 گرم بیسکویت پودر شده شکلاتی و 125 گرم کره ذوب شده نیاز داریم.\n" +
                                    "بیسکویت ها را در غذاساز پودر کنید و به همراه کره ذوب شده مخلوط کنید تا پایه چیز کیک را به ما بدهد، در قالب کمربندی ریخته و با پشت یک قاشق صاف کنید، (در صورت نبود قالب کمربندی می توان کف یک قالب گرد ساده را کیسه فریزر پهن کنید)\n" +
                                    "\n" +
                                    "_ برای لایه دوم و میانی نیازبه 400 گرم، پنیر خامه ای و300 گرم، خامه فرم گرفته و50 گرم شکرداریم.\n" +
                                    "خامه فرم گرفته قنادی را با پنیر خامه ای و شکر با همزن بزنید تا کرم لطیفی به شما بدهد، نصف کرم را روی پایه بیسکویتی چیزکیک می ریزیم و صاف می کنیم.\n" +
                                    "\n" +
                                    "_ برای لایه سوم 300 گرم آلبالو پوره شده ( هسته های آلبالو را جدا کرده و داخل مخلوط کن ریخته و میکس کنید ) را به همراه 125 گرم شکر و1 قاشق سوپخوری آبلیمو و ¼ پیمانه آب در یک قابلمه روی حرارت قرار دهید تا کمی قوام بیاید و آب آن جمع شود، سپس خاموش کنید و دو قاشق سوپخوری پودر ژلاتین را به آن بیفزایید، نصف این مایه را روی کرم پهن کنید.\n" +
                                    "\n" +
                                    "_ لایه چهارم را از مواد کرمی مجدد بریزید و لایه آخر را نیز دوباره از مایه آلبالو پوره شده ،روی مایه کرمی بریزید.");
                        }
                    }

                    if (i== 2) {
                        if (j== 0) {
                            // The third menu's recipe uses url3 and ends its description with a
                            // source line, as the first one does.
                            contentJson.put("id",           System.currentTimeMillis());
                            contentJson.put("title",        "بستنی سوربه");
                            contentJson.put("image",        url3);
                            contentJson.put("desc",         "مواد لازم :\n" +
                                    "\n" +
                                    "توت فرنگی رسیده : 2 کیلوگرم\n" +
                                    "شکر :  200 تا 250 گرم\n" +
                                    "آب لیمو ترش :  2 قاشق سوپخوری\n" +
                                    "خامه فرم گرفته یا بستنی وانیلی :  برای تزئین سوربه\n" +
                                    "\n" +
                                    "\n" +
                                    "طرز تهیه بستنی سوربه :\n" +
                                    "\n" +
                                    "سوربه نوعی بستنی توت فرنگی می باشد که برای درست کردن آن ابتدا دم توت فرنگی ها را گرفته آن ها را می شو ئیم و در صافی می ریزیم . بعد توت ها را با ماشین یا هر وسیله دیگر به شکل پوره له می کنیم. شکر را با پوره توت فرنگی مخلوط نموده ، آب لیمو را به آن اضافه می کنیم و خوب هم می زنیم تا شکر کاملا حل شود . سپس آن را در ظرف مخصوص تهیه بستنی یا در یک ظرف فلزی می ریزیم و ظرف را در فریزر قرار می دهیم . بعد از کمی بسته شدن آن را هم زده دوباره در فریزر می گذاریم . دو سه بار آن را هم می زنیم تا بستنی بسته شده ، ولی یخ نزند .\n" +
                                    "\n" +
                                    "بستنی را با قاشق مخصوص بستنی یا قاشق سوپخوری در بستنی خوری می ریزیم و مطابق شکل روی آن را با خامه فرم گرفته یا بستنی وانیلی تزئین می کنیم. می توان 2 تا 3 عدد توت رنگی در کنار ظرف بستنی قرار داده ، آن را زیباتر و مطلوب تر ساخت.\n" +
                                    "\n" +
                                    "منبع : recipes.example");
                        }
                    }

                    if (i== 3) {
                        if (j== 0) {
                            // The fourth menu's recipe uses url4; its long description is one
                            // compile-time constant built from the concatenated literals.
                            contentJson.put("id",           System.currentTimeMillis());
                            contentJson.put("title",        "چیپس و پنیر");
                            contentJson.put("image",        url4);
                            contentJson.put("desc",         "مواد لازم :\n" +
                                    "\n" +
                                    "چیپس : دو بسته\n" +
                                    "قارچ : شش عدد\n" +
                                    "پنیر پیتزا : ۲۰۰ گرم\n" +
                                    "کنسرو سبزیجات : یک عدد\n" +
                                    "سس قرمز : به مزان لازم\n" +
                                    "فلفل دلمه ای : یک عدد\n" +
                                    "ژامبون گوشت : ۱۵۰ گرم\n" +
                                    "\n" +
                                    "\n" +
                                    "طرز تهیه چیپس و پنیر :\n" +
                                    "\n" +
                                    "چیپس ها را در درون ظرف پیرکس ریخته سپس پنیر پیتزا را بر روی چیپس ها بریزید و قارچ خرد شده را هم بر روی پنیر پیتزا قرار دهید در لایه بعدی فلفل دلمه ای خرد شده را بر روی قارچ ها بریزید و سپس کنسرو سبزجات را بر روی فلفل دلمه ای بریزید. ژامبون گوشت را خرد کنید و بر روی همه مواد چیپس و پنیر بریزید.\n" +
                                    "\n" +
                                    "روش تهیه چیپس و پنیر خوش طعم\n" +
                                    "\n" +
                                    "سپس ظرف را در درون مایکروفر با قدرت ۹۰۰ قرار دهید و بعد از ۳ دقیقه ظرف را از داخل مایکروفر بیرون آورید و باقی مانده مواد را به ترتیبی که گفته شد در درون ظرف بریزید و دوباره ظرف را به مدت ۳ دقیقه در درون مایکروفر قرار دهید بعد از اینکه مواد به پایان رسید روی همه مواد را با لایه ای از پنیر پیتزا بپوشانید و سپس سس قرمز را به شکل دلخواه بر روی پنیر بریزید.\n" +
                                    "\n" +
                                    "طرز تهیه چیپس و قارچ و پنیر با بهترین روش\n" +
                                    "\n" +
                                    "ظرف را به مدت ۵ دقیقه در درون مایکروفر قرار دهید. اگر ترجیح می دهید که برای طرز تهیه چیپس و پنیر از فر استفاده کنید می توانید ظرف را در درون فر با مدت دمای ۱۸۰ درجه قرار دهید و بعد از اینکه چیپس و پنیر طلایی شد ظرف را از درون فر بیرون آورید.\n" +
                                    "\n" +
                                    "چیپس و پنیر آماده شده " +
                                    "چیپس و پنیر با طعمی متفاوت روش تهیه چیپس و پنیر خوشمزه\n" +
                                    "\n" +
                                    "در طرز تهیه چیپس و پنیر می توانید از قارچ پخته شده و یا خام استفاده کنید که اگر قارچ را آب پز کنید در این غذا سیاه دیده نمی شود. برای تزیین این پیش غذا می توانید از کلم بروکلی و ذرت و زیتون استفاده کنید. امیدواریم از خوردن این پیش غذای خوشمزه لذت کافی را ببرید.\n" +
                                    "\n" +
                                    "منبع : آرگا");
                        }
                    }

                    // An entry is appended even when no branch matched, so an i or j outside the
                    // handled cases would store an empty JSON object.
                    itemContentJson.put(contentJson);

                    // Delay so each item gets a distinct timestamp id
                    try {
                        // This sleep runs after every content entry, including the last of each
                        // menu, so consecutive recipe ids across menus are also spaced apart. An
                        // interrupt is only printed, and the iteration still completes.
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Saving the menu's content items under the menu id
                dataRegister.simpleQuery(database, itemId,  itemContentJson.toString());


            } catch (JSONException e) {
                // A JSONException for one menu skips saving its recipes, while the remaining menus
                // are still processed.
                e.printStackTrace();
            }
        }

    }
}
