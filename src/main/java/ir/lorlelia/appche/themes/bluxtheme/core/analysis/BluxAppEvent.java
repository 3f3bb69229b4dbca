package ir.lorlelia.appche.themes.bluxtheme.core.analysis;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

import ir.lorlelia.appche.themes.bluxtheme.core.data.Abb;

/** One usage record: which screen, what happened there, its details, and when. */
public class BluxAppEvent {
    private final String screen;
    private final String action;
    private final HashMap<String, String> data;
    private final long time;

    public BluxAppEvent(Context context, String screen, String action, HashMap<String, String> data) {
        this.screen = screen;
        this.action = action;
        this.data = data;
        this.time = System.currentTimeMillis();
    }

    public String getScreen() {
        return screen;
    }

    public String getAction() {
        return action;
    }

    /** The details as a JSON object (a null value becomes JSON null). */
    public String getDataJson() {
        return new JSONObject(data == null ? new HashMap<String, String>() : data).toString();
    }

    public long getTime() {
        return time;
    }

    public static String getDeviceCode(Context context) {
        return Abb.getDeviceCode(context);
    }
}
