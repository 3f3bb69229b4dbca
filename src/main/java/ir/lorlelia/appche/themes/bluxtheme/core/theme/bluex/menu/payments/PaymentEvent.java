/*
 * A plain holder for one purchase, with setters and getters for its fields and toJson() for
 * sending. UserDataStore fills the package-private id when it stores or reads the row. The Context
 * passed to the constructor is not kept.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the app keeps it on the device (UserDataStore) and sends it (ServerAsync). */
public class PaymentEvent {
    // Row id in UserDataStore, 0 until stored.
    long id;
    private String orderId;
    private String payload;
    private String sku;
    private String amount;
    private int appVersionCode;
    /**
     * Stored and sent as a long number, in whatever unit the caller sets.
     */
    private long time;

    public PaymentEvent(Context context) {
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /** The fields ServerAsync sends. */
    public JSONObject toJson() throws JSONException {
        // The row id is left out. JSONObject.put with a null value removes the key, so a null
        // orderId, payload, sku or amount is simply absent from the object.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderId", orderId);
        jsonObject.put("payload", payload);
        jsonObject.put("sku", sku);
        jsonObject.put("amount", amount);
        jsonObject.put("appVersionCode", appVersionCode);
        jsonObject.put("time", time);
        return jsonObject;
    }
}
