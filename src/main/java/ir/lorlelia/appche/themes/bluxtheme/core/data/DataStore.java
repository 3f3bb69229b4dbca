package ir.lorlelia.appche.themes.bluxtheme.core.data;

import android.content.Context;

// SKELETON: to be written
public class DataStore {
    public DataStore(Context context) { }
    public AppObject getAppFromId(long appId) { return null; }
}
