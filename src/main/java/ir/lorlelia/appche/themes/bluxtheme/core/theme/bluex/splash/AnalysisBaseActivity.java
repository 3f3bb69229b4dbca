/*
 * Times how long the app is in the foreground across every activity that extends this class.
 * Static fields hold the start of the current visible stretch and the running total. Each pause
 * adds its stretch to the total and writes the total to the "ANLYSIS" preferences.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AnalysisBaseActivity extends Activity {

    static String ANLYSIS_PREFERENCES = "ANLYSIS";

    public int appMode;
    /**
     * Static, so shared by all subclass instances; Android pauses the outgoing activity before
     * resuming the next one, so stretches do not overlap.
     */
    public static long partSessionStartTime;
    /**
     * Starts at 0 in each process and is not reloaded from preferences here.
     */
    public static long totalSessionDuration;

    @Override
    protected void onResume() {
        super.onResume();

        partSessionStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // For example, resumed at 1000 ms and paused at 4000 ms adds 3000 ms to the total.
        long thisPartSessionTime = System.currentTimeMillis() - partSessionStartTime;
        totalSessionDuration += thisPartSessionTime;

        AnalysisBaseActivity.storePrevTotalSession(this, totalSessionDuration);
    }

    public static long getPrevTotalSession(Context context) {
        // Returns -1 when no total has ever been stored.
        return context.getSharedPreferences(ANLYSIS_PREFERENCES, Context.MODE_PRIVATE).getLong("totalSession", -1);
    }

    public static void storePrevTotalSession(Context context, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(ANLYSIS_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putLong("totalSession", value);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onPause has already added the last stretch.

        AnalysisBaseActivity.storePrevTotalSession(this, totalSessionDuration);

    }
}
