/*
 * Stores one app's settings and cached image names in a SQLite file. Writes replace any row with
 * the same key or url. Reads return the first column of the matching row, or null when there is
 * none. Each store has two forms: one that takes an open database, used while onCreate seeds
 * defaults, and one that uses the helper's writable database.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.init.BluxInitializer;

/**
 * An app's data: the database file {@code path + dbName} with a key/value table and a table of
 * cached images (url -> file name under {@code path + "images/"}). A new database is seeded
 * by {@link BluxInitializer#setDefaultDatas}.
 */
public class DataRegister extends SQLiteOpenHelper {
    public static String dbName = "blux.db";
    private static final int VERSION = 1;
    private final Context context;

    public DataRegister(Context context, String path) {
        // path is used as a plain string prefix, so it must end with a separator, as the trailing
        // "/" from BlockData.getReleasePath does.
        super(context, path + dbName, null, VERSION);
        this.context = context;
        // One file holds all: the build copies path + dbName alone into the new app.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY, file TEXT)");
        // Seeding receives the database being created; calling getWritableDatabase from inside
        // onCreate throws. The *Query methods therefore take the db as an argument.
        BluxInitializer.setDefaultDatas(context, this, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void simpleQuery(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE on the primary key makes a second store of the same key overwrite it:
        // storing "splash_color" twice keeps only the later value.
        db.insertWithOnConflict("data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void storeCacheForMeQuery(SQLiteDatabase db, String url, String fileName) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("file", fileName);
        db.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void storeItForMe(String key, String value) {
        simpleQuery(getWritableDatabase(), key, value);
    }

    public String giveItToMe(String key) {
        return first("SELECT value FROM data WHERE key = ?", key);
    }

    public void storeCacheForMe(String url, String fileName) {
        storeCacheForMeQuery(getWritableDatabase(), url, fileName);
    }

    public String giveCacheToMe(String url) {
        return first("SELECT file FROM cache WHERE url = ?", url);
    }

    private String first(String sql, String arg) {
        // A null key or url returns null without a query, since SQLite bind arguments may not be
        // null.
        if (arg == null) return null;
        Cursor cursor = getWritableDatabase().rawQuery(sql, new String[]{arg});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
