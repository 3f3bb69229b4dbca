/*
 * Registers this device for an app on the server. It sends appDbId, the device's ANDROID_ID, the
 * version code and the theme type to "/submit" at the server URL, in an async request. On a JSON
 * reply whose status is "SUCCESS", it stores the returned id through BlockData and then calls the
 * listener.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import ir.lorlelia.appche.themes.bluxtheme.core.data.Abb;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.ServerResultListener;

public class BlockComponent {
    /** Registers this device for the app on the server, keeps the id it gets, then calls the listener. */
    public static void submitMe(final Activity activity, String appDbId, final OnSubmittedMeListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appDbId", appDbId);
        params.put("deviceCode", Abb.getDeviceCode(activity));
        params.put("versionCode", Abb.getVersionCode(activity) + "");
        params.put("type", Abb.a());
        new RequestServer.ServerConnectAsync(BlockData.getServerUrl(activity) + "/submit", params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any other status, a reply that isn't JSON, or a network error is only
                    // printed, and the listener is then never called.
                    if (jsonObject.getString("status").equals("SUCCESS")) {
                        BlockData.setMyDbId(activity, jsonObject.getString("id"));
                        // The id is stored before onSubmitted, so the listener can already read it
                        // with BlockData.getMyDbId.
                        listener.onSubmitted();
                    }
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
