/*
 * Shows a centred modal notice over a dimmed backdrop, built in code on an AbsoluteLayout with
 * every size scaled through ScreenController. The notice text comes from the launching intent's
 * "desc" extra. Each view is placed below the one measured before it, so the dialog's height is
 * only known at the end, and the dialog is re-centred then. A checkbox toggles the dontRemind
 * field, which the confirm label reads before it may pass the activity to
 * DemoAlertData.storeDemoAlert. Both the confirm label and the back key return the intent's
 * "menuIdObject" extra with RESULT_OK.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.TextViewEx;

public class DemoAlertComponent extends Activity {

    ImageView emptyPic;
    /**
     * Toggled by the checkbox listener and read only when the confirm label is tapped.
     */
    boolean dontRemind;
    AbsoluteLayout viewRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluex);

        viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        // The alpha byte 0x88 makes the black backdrop partly see-through, so the calling screen
        // stays visible behind the dialog.
        viewRoot.setBackgroundColor(Color.parseColor("#88000000"));
        // Runs before any ScreenController value below is read, since all sizes and positions come
        // from it.
        ScreenController.init(this);

        final AbsoluteLayout componentDialog = new AbsoluteLayout(this);
        viewRoot.addView(componentDialog);
        // A child's layout params exist only after addView, so sizes are set on views that are
        // already added; every view below follows the same order.
        componentDialog.getLayoutParams().width = (int) (ScreenController.getFullHeightInRelation(663));

        // Centres horizontally; for example, a 1080-wide screen and a 600-wide dialog give X = 540
        // - 300 = 240.
        componentDialog.setX(ScreenController.screenWidth / 2 - componentDialog.getLayoutParams().width / 2);
        // The height is not set yet, so this Y is provisional; the last two lines of onCreate set
        // the real height and centre the dialog again.
        componentDialog.setY(ScreenController.screenHeight / 2 - componentDialog.getLayoutParams().height / 2);
        componentDialog.setBackgroundResource(R.drawable.dialog_view_round);

        TextView pageName = new TextView(this);
        pageName.setTextColor(Color.parseColor("#3e4447"));
        pageName.setGravity(Gravity.RIGHT);
        pageName.setText("نکته");
        pageName.setTypeface(LoadFonts.sansRegMain);
        pageName.setTextSize(TypedValue.COMPLEX_UNIT_PX,38 * ScreenController.heightRatio);
        componentDialog.addView(pageName);
        // A zero MeasureSpec is UNSPECIFIED, so this gives the title's natural height, which
        // places the divider below it.
        pageName.measure(0, 0);
        pageName.getLayoutParams().width = componentDialog.getLayoutParams().width - (int) (2 * ScreenController.getFullHeightInRelation(39));
        pageName.setX(componentDialog.getLayoutParams().width / 2 - pageName.getLayoutParams().width / 2);
        pageName.setY(ScreenController.getFullHeightInRelation(40));

        RelativeLayout header1line1 = new RelativeLayout(this);
        header1line1.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(header1line1);
        header1line1.getLayoutParams().width = componentDialog.getLayoutParams().width;
        header1line1.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        header1line1.setX(0);
        // The first divider spans the full dialog width and sits 40 scaled units below the title's
        // bottom edge.
        header1line1.setY((pageName.getY() + pageName.getMeasuredHeight()) + ScreenController.getFullHeightInRelation(40));

        TextViewEx noticText = new TextViewEx(this);
        noticText.setTextColor(Color.parseColor("#525b62"));
        noticText.setGravity(Gravity.RIGHT);
        // Needs intent extras; on an intent without extras getExtras() returns null and this line
        // throws.
        noticText.setText(getIntent().getExtras().getString("desc"), true);
        noticText.setTypeface(LoadFonts.sansRegMain);
        noticText.setTextSize(TypedValue.COMPLEX_UNIT_PX,34 * ScreenController.heightRatio);
        componentDialog.addView(noticText);
        noticText.getLayoutParams().width = (int) (componentDialog.getLayoutParams().width - 2 * ScreenController.getFullHeightInRelation(39));
        // AT_MOST with the text width makes the text wrap, so getMeasuredHeight covers every line;
        // the checkbox row is placed from that height.
        noticText.measure(View.MeasureSpec.makeMeasureSpec(noticText.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
        noticText.setX(componentDialog.getLayoutParams().width / 2 - noticText.getLayoutParams().width / 2);
        noticText.setY(header1line1.getY() + ScreenController.getFullHeightInRelation(20));

        final ImageView dontRemindCheckbox = new ImageView(this);
        dontRemindCheckbox.setScaleType(ImageView.ScaleType.FIT_XY);

        // dontRemind still holds its default false here, so the box always starts unchecked.
        if (dontRemind)
            dontRemindCheckbox.setImageResource(R.drawable.act_checkbox);
        else
            dontRemindCheckbox.setImageResource(R.drawable.deact_checkbox);

        componentDialog.addView(dontRemindCheckbox);
        dontRemindCheckbox.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(37);
        dontRemindCheckbox.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(37);
        // The row runs right to left: the checkbox sits near the dialog's right edge, 65 scaled
        // units below the notice text.
        dontRemindCheckbox.setX(componentDialog.getLayoutParams().width - ScreenController.getFullHeightInRelation(88));
        dontRemindCheckbox.setY(noticText.getY() + noticText.getMeasuredHeight() + ScreenController.getFullHeightInRelation(65));
        dontRemindCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the drawable in the same step, so the image always
                // matches the state.
                dontRemind = !dontRemind;
                if (dontRemind)
                    dontRemindCheckbox.setImageResource(R.drawable.act_checkbox);
                else
                    dontRemindCheckbox.setImageResource(R.drawable.deact_checkbox);
            }
        });

        TextView dontRemindTitle = new TextView(this);
        dontRemindTitle.setTextColor(Color.parseColor("#363e45"));
        dontRemindTitle.setGravity(Gravity.RIGHT);
        dontRemindTitle.setSingleLine();
        dontRemindTitle.setText("دیگر این نکته را یادآوری نکن");
        dontRemindTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,30 * ScreenController.heightRatio);
        dontRemindTitle.setTypeface(LoadFonts.sansRegMain);
        componentDialog.addView(dontRemindTitle);
        dontRemindTitle.measure(0, 0);
        // The label goes left of the checkbox by its own measured width plus a 16-unit gap, and
        // the next line centres it vertically on the box.
        dontRemindTitle.setX(dontRemindCheckbox.getX() - dontRemindTitle.getMeasuredWidth() - ScreenController.getFullHeightInRelation(16));
        dontRemindTitle.setY(dontRemindCheckbox.getY() + dontRemindCheckbox.getLayoutParams().height / 2 - dontRemindTitle.getMeasuredHeight() / 2);

        RelativeLayout header1line2 = new RelativeLayout(this);
        header1line2.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(header1line2);
        header1line2.getLayoutParams().width = componentDialog.getLayoutParams().width;
        header1line2.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        header1line2.setX(0);
        // The second divider sits 50 scaled units below the label and separates the buttons from
        // the content.
        header1line2.setY(dontRemindTitle.getY() + dontRemindTitle.getMeasuredHeight() + ScreenController.getFullHeightInRelation(50));

        TextView done = new TextView(this);
        done.setTextColor(Color.parseColor("#2772b3"));
        done.setGravity(Gravity.RIGHT);
        done.setText("باشه");
        done.setTypeface(LoadFonts.sansMed);
        componentDialog.addView(done);
        done.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * ScreenController.heightRatio);
        done.measure(0, 0);
        // The confirm label is placed at a fixed left offset, and the hidden cancel label shares
        // its row at a larger offset.
        done.setX(ScreenController.getFullHeightInRelation(51));
        done.setY(header1line2.getY() + ScreenController.getFullHeightInRelation(40));

        TextView cancel = new TextView(this);
        cancel.setTextColor(Color.parseColor("#2772b3"));
        cancel.setGravity(Gravity.RIGHT);
        cancel.setText("انصراف");
        cancel.setTypeface(LoadFonts.sansMed);
        // Starts hidden; if made visible, tapping it finishes without setResult, so the caller
        // gets RESULT_CANCELED and no menu id.
        cancel.setVisibility(View.GONE);
        componentDialog.addView(cancel);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * ScreenController.heightRatio);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel.setX(ScreenController.getFullHeightInRelation(167));
        cancel.setY(done.getY());

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a checked box reaches DemoAlertData.storeDemoAlert; with an unchecked box
                // the activity just closes with the result.
                if (dontRemind)
                    DemoAlertData.storeDemoAlert(DemoAlertComponent.this);

                Intent output = new Intent();
                // Echoes the caller's "menuIdObject" extra back unchanged, so the caller knows
                // which menu item the notice was for.
                output.putExtra("menuIdObject", getIntent().getExtras().getString("menuIdObject"));
                setResult(Activity.RESULT_OK, output);

                finish();
            }
        });

        // Even an empty listener makes the dialog clickable, so taps on it are consumed by the
        // dialog instead of passing to the backdrop.
        componentDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Final height is the confirm label's bottom plus a 40-unit margin, and the next line
        // re-centres the dialog with that height.
        componentDialog.getLayoutParams().height = (int) (done.getY() + done.getMeasuredHeight() + ScreenController.getFullHeightInRelation(40));
        componentDialog.setY(ScreenController.screenHeight / 2 - componentDialog.getLayoutParams().height / 2);
    }

    @Override
    public void onBackPressed() {
        // Back gives the same RESULT_OK and menu id as the confirm label but never calls
        // storeDemoAlert, even when the box is checked.
        Intent output = new Intent();
        output.putExtra("menuIdObject", getIntent().getExtras().getString("menuIdObject"));
        setResult(Activity.RESULT_OK, output);

        finish();
    }
}
