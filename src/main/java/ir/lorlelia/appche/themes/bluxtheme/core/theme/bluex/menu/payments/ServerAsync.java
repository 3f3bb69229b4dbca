/*
 * Collects stored payments from UserDataStore and packs them into one JSON array string, together
 * with the app and device identifiers. It then POSTs them through RequestServer.ServerConnectAsync
 * to the server's "/payments" path. The database read and the JSON building run on the calling
 * thread, and the reply is handled on the UI thread.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import ir.lorlelia.appche.themes.bluxtheme.core.data.Abb;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.BlockData;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.RequestServer;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.ServerResultListener;

/**
 * Sends the stored payments to the server ("payments" = a JSON array) and marks them sent when
 * it answers SUCCESS. Without an answer they stay stored as unsent for a later try.
 */
public class ServerAsync {
    private final Context context;
    // true: send every stored payment again; false: only the unsent ones.
    private final boolean all;

    public ServerAsync(Context context, boolean all) {
        this.context = context;
        this.all = all;
    }

    public void execute() {
        final UserDataStore userDataStore = new UserDataStore(context);
        final List<PaymentEvent> payments = userDataStore.getPayments(all);
        // With nothing to send, no request is made.
        if (payments.isEmpty()) return;
        JSONArray jsonArray = new JSONArray();
        try {
            for (PaymentEvent paymentEvent : payments)
                jsonArray.put(paymentEvent.toJson());
        } catch (JSONException e) {
            // A single payment that cannot be turned into JSON stops the whole batch, and nothing
            // is sent.
            e.printStackTrace();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("appDbId", BlockData.getAppDbId(context));
        params.put("myDbId", BlockData.getMyDbId(context));
        params.put("deviceCode", Abb.getDeviceCode(context));
        params.put("payments", jsonArray.toString());
        new RequestServer.ServerConnectAsync(BlockData.getServerUrl(context) + "/payments", params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    // Only this exact status marks the rows. A reply that is not JSON, or has no
                    // "status", throws and is logged, and the payments stay unsent. The list that
                    // gets marked is the one read before sending, so payments stored in the
                    // meantime are left alone.
                    if (new JSONObject(result).getString("status").equals("SUCCESS"))
                        userDataStore.setSent(payments);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
            }
        }).execute();
    }
}
