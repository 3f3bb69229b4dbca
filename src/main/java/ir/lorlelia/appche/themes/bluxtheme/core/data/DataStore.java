package ir.lorlelia.appche.themes.bluxtheme.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The builder's list of apps: the table {@code apps (id, package_name, name, version_code,
 * version_name)} in this app's own database {@link #dbName}. The builder writes the rows.
 */
public class DataStore extends SQLiteOpenHelper {
    public static String dbName = "appche_apps.db";
    private static final int VERSION = 1;

    public DataStore(Context context) {
        super(context, dbName, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apps (id INTEGER PRIMARY KEY, package_name TEXT, name TEXT, version_code INTEGER, version_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The app with this id, or null. */
    public AppObject getAppFromId(long appId) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT package_name, name, version_code, version_name FROM apps WHERE id = ?", new String[]{String.valueOf(appId)});
        try {
            if (!cursor.moveToFirst()) return null;
            return new AppObject(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
        } finally {
            cursor.close();
        }
    }
}
