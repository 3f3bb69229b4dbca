package ir.lorlelia.appche.themes.bluxtheme.core.analysis;

import android.content.Context;

// SKELETON: to be written
public class BluxUserDataStore {
    public BluxUserDataStore(Context context) {
    }

    public void storeEvent(BluxAppEvent event) {
    }
}
