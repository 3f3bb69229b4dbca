/*
 * Keeps purchases in a SQLite table through SQLiteOpenHelper. storePayment inserts a row and
 * writes the new row id back into the PaymentEvent. getPayments reads rows back into PaymentEvents
 * in insertion order, and setSent flags rows by that id. The id is what ties an event read here to
 * its row when ServerAsync later marks it sent.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases made on this device, in the app's own database "payments.db". Each one stays
 * marked unsent until ServerAsync has delivered it.
 */
public class UserDataStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "payments.db";
    private static final int VERSION = 1;
    private final Context context;

    public UserDataStore(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sent defaults to 0, so every new row starts out unsent without storePayment having to
        // set it.
        db.execSQL("CREATE TABLE payments (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT, payload TEXT, sku TEXT,"
                + " amount TEXT, app_version_code INTEGER, time INTEGER, sent INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void storePayment(PaymentEvent paymentEvent) {
        ContentValues values = new ContentValues();
        values.put("order_id", paymentEvent.getOrderId());
        values.put("payload", paymentEvent.getPayload());
        values.put("sku", paymentEvent.getSku());
        values.put("amount", paymentEvent.getAmount());
        values.put("app_version_code", paymentEvent.getAppVersionCode());
        values.put("time", paymentEvent.getTime());
        // insert returns the new row id, or -1 if the insert failed; either value becomes the
        // event's id.
        paymentEvent.id = getWritableDatabase().insert("payments", null, values);
    }

    /** all = true: every stored payment; false: only those not yet sent. */
    public List<PaymentEvent> getPayments(boolean all) {
        List<PaymentEvent> payments = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, order_id, payload, sku, amount, app_version_code, time FROM payments"
                + (all ? "" : " WHERE sent = 0") + " ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                PaymentEvent paymentEvent = new PaymentEvent(context);
                paymentEvent.id = cursor.getLong(0);
                paymentEvent.setOrderId(cursor.getString(1));
                paymentEvent.setPayload(cursor.getString(2));
                paymentEvent.setSku(cursor.getString(3));
                paymentEvent.setAmount(cursor.getString(4));
                paymentEvent.setAppVersionCode(cursor.getInt(5));
                paymentEvent.setTime(cursor.getLong(6));
                payments.add(paymentEvent);
            }
        } finally {
            cursor.close();
        }
        return payments;
    }

    public void setSent(List<PaymentEvent> payments) {
        ContentValues values = new ContentValues();
        values.put("sent", 1);
        // Each row is updated on its own, not in one transaction. An id of 0 or -1 matches no row,
        // because AUTOINCREMENT ids start at 1.
        for (PaymentEvent paymentEvent : payments)
            getWritableDatabase().update("payments", values, "id = ?", new String[]{String.valueOf(paymentEvent.id)});
    }
}
