package ir.lorlelia.appche.themes.bluxtheme;

import android.content.Intent;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.BluxMenuActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void menu() throws Exception {
        File dir = new File("target/smoke/" + System.nanoTime() + "/");
        dir.mkdirs();
        Intent i = new Intent();
        i.putExtra("appId", 1L);
        i.putExtra("path", dir.getAbsolutePath() + "/");
        ActivityController<BluxMenuActivity> c = Robolectric.buildActivity(BluxMenuActivity.class, i).setup();
        ShadowLooper.idleMainLooper();
        dump(c.get().getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(ind + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) dump(((ViewGroup) v).getChildAt(k), ind);
    }
}
