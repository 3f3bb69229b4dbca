/*
 * Drives two small dialog activities through Robolectric, using the helpers that MenuTest
 * provides. ErrorComponent shows its title and desc extras, ignores back, and finishes from its
 * button with RESULT_OK and data "1". MenuSuggestActivity finishes with RESULT_OK or
 * RESULT_CANCELED from its two buttons, and with RESULT_CANCELED when its root view is tapped.
 */
package ir.lorlelia.appche.themes.bluxtheme;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorlelia.appche.themes.bluxtheme.core.suggest.MenuSuggestActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.ErrorComponent;

import static ir.lorlelia.appche.themes.bluxtheme.MenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ErrorComponent and MenuSuggestActivity. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void errorShowsItsTextsAndOkReturnsOne() {
        ErrorComponent e = start(ErrorComponent.class, new Intent().putExtra("title", "خطا").putExtra("desc", "کد خطا : BLA-11"));
        assertTrue(shown(e, "خطا") && shown(e, "کد خطا : BLA-11"));
        // Back is pressed before the button, so the later isFinishing check shows that only the
        // button closed the dialog.
        e.onBackPressed();
        assertFalse("back does not close it", e.isFinishing());
        text(e, "باشه").performClick();
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertEquals("1", shadowOf(e).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void menuSuggestAppliesOrCancels() {
        Intent i = new Intent().putExtra("splashText", "آشپزی مدرن");
        MenuSuggestActivity s = start(MenuSuggestActivity.class, i);
        text(s, "اعمال").performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        s = start(MenuSuggestActivity.class, i);
        text(s, "انصراف").performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());

        // Starting with no extras also shows that the activity copes with a missing splashText
        // extra.
        s = start(MenuSuggestActivity.class, new Intent()); // a plain intent with no extras
        s.findViewById(R.id.view_root).performClick();
        assertTrue("a tap outside closes it", s.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
    }
}
