/*
 * Runs the splash activity under Robolectric with an intent holding an app id and a folder path,
 * then advances the main looper's simulated clock so the splash can start its next activity, which
 * is then built from the recorded intent. show idles the looper, prints every visible non-empty
 * text through the recursive print, and draws the decor view into a PNG under target/start.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: plays the builder, which hosts this theme. It picks an app folder, starts the
 * splash with the extras "appId" and "path" (DEMO), lets it move on to the menu, and prints and saves
 * each screen. The app seeds the folder itself. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        // The path is relative, so it resolves against the test's working directory; mkdirs just
        // returns false if the folder already exists.
        File app = new File("target/start/Apps/1/");
        app.mkdirs();
        Intent intent = new Intent();
        intent.putExtra("appId", 1L);
        // getAbsolutePath drops the File's trailing slash, so it is appended again.
        intent.putExtra("path", app.getAbsolutePath() + "/");

        Activity splash = Robolectric.buildActivity(BluxSplashActivity.class, intent).setup().get();
        show("splash", splash);
        // Delayed work posted by the splash stays queued until idleFor runs everything due within
        // five simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // This is null if nothing was started, and the next line then throws a
        // NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started " + next.getComponent().getClassName() + ", finished: " + splash.isFinishing());
        // asSubclass throws ClassCastException if the started class is not an Activity.
        Activity menu = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("menu", menu);
    }

    private static void show(String name, Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        print(root);
        // An unmeasured view reports a size of 0, which createBitmap rejects, so each side is at
        // least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getPath());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
