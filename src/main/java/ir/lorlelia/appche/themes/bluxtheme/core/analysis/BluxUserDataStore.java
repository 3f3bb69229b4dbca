/*
 * Keeps usage records in a local SQLite table. The helper opens events.db lazily, and onCreate
 * builds the table the first time a database is requested. storeEvent then turns one BluxAppEvent
 * into one row, taking the details as a JSON string and the time in milliseconds.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The usage records (BluxAppEvent) kept on the device, in the app's own database "events.db". */
public class BluxUserDataStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "events.db";
    private static final int VERSION = 1;

    public BluxUserDataStore(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is AUTOINCREMENT and the insert names no conflict policy, so each stored
        // event becomes a new row, even when it repeats an earlier one.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, screen TEXT, action TEXT, data TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void storeEvent(BluxAppEvent event) {
        ContentValues values = new ContentValues();
        values.put("screen", event.getScreen());
        values.put("action", event.getAction());
        values.put("data", event.getDataJson());
        values.put("time", event.getTime());
        getWritableDatabase().insert("events", null, values);
    }
}
