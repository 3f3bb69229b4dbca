package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.item;

import android.app.Activity;
import android.view.TextureView;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import org.json.JSONObject;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;

// SKELETON: to be written
public class VideoDetailViews {
    public TextureView videoView;

    public VideoDetailViews(int appMode, DataRegister dataRegister, String path, Activity activity, AbsoluteLayout viewRoot,
                            ScrollView scrollView, AbsoluteLayout descPlace, AbsoluteLayout itemView, JSONObject element,
                            int panelWidth, int panelHeight) {
    }

    public boolean isLargingModeActive() { return true; }
    public void smallIt() { }
    public void recycleIt() { }
}
