/*
 * Displays a blocking message dialog whose title and body come from the launching Intent's "title"
 * and "desc" extras, laid out in code over a translucent backdrop. onCreate stacks the title, a
 * divider, the wrapped body text, a second divider and a button row, reading each placed view's Y
 * to position the next. It then resizes the dialog height to end just below the buttons and
 * re-centers it. Only the confirm button is visible, and it returns RESULT_OK with "data" set to
 * "1". Backdrop taps and the back key are both ignored, so a button is the only way out.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

public class ErrorComponent extends Activity {

    AbsoluteLayout viewRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluex);

        viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        viewRoot.setBackgroundColor(Color.parseColor("#88000000"));
        // Unlike the menu suggestion dialog, a backdrop tap does nothing here, so the message
        // cannot be dismissed by tapping outside it.
        viewRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Both initializers run before any ScreenController value or LoadFonts typeface is read
        // below.
        ScreenController.init(this);
        LoadFonts.loadFont(this);

        //Dialog
        AbsoluteLayout componentDialog = new AbsoluteLayout(this);
        viewRoot.addView(componentDialog);
        componentDialog.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(490);
        // The initial width is fixed from the 490-unit height: 490 times 1.35306 is about 663.
        // This width is kept even after the height is recomputed near the end.
        componentDialog.getLayoutParams().width = (int) (componentDialog.getLayoutParams().height * 1.353061224489796);
        componentDialog.setX(ScreenController.screenWidth / 2 - componentDialog.getLayoutParams().width / 2);
        componentDialog.setY(ScreenController.screenHeight / 2 - componentDialog.getLayoutParams().height / 2);
        componentDialog.setBackgroundResource(R.drawable.dialog_view_round);

        //Page Title
        TextView pageName = new TextView(this);
        pageName.setTextColor(Color.parseColor("#3e4447"));
        pageName.setGravity(Gravity.RIGHT);
        // Requires the launching Intent to carry extras; getExtras() returns null when none were
        // added, and this call then throws.
        pageName.setText(getIntent().getExtras().getString("title"));
        pageName.setTypeface(LoadFonts.sansRegMain);
        pageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 38f);
        componentDialog.addView(pageName);
        pageName.measure(0, 0);
        pageName.getLayoutParams().width = componentDialog.getLayoutParams().width - (int) (2 * ScreenController.getFullHeightInRelation(39));
        pageName.setX(componentDialog.getLayoutParams().width / 2 - pageName.getLayoutParams().width / 2);
        pageName.setY(ScreenController.getFullHeightInRelation(40));

        //white line1
        RelativeLayout header1line1 = new RelativeLayout(this);
        header1line1.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(header1line1);
        header1line1.getLayoutParams().width = componentDialog.getLayoutParams().width;
        header1line1.getLayoutParams().height = (int) (ScreenController.getFullHeightInRelation(1));
        header1line1.setX(0);
        header1line1.setY(pageName.getY() + pageName.getMeasuredHeight() + ScreenController.getFullHeightInRelation(40));

        TextView noticText = new TextView(this);
        noticText.setTextColor(Color.parseColor("#525b62"));
        noticText.setGravity(Gravity.RIGHT);

        noticText.setText(getIntent().getExtras().getString("desc"));

        noticText.setTypeface(LoadFonts.sansWebReg);
        noticText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 30f);
        componentDialog.addView(noticText);
        noticText.getLayoutParams().width = (int) ((componentDialog.getLayoutParams().width - 2 * ScreenController.getFullHeightInRelation(39)));
        // Measuring with AT_MOST at the text's width lets the body wrap onto several lines, so the
        // measured height covers all of them. The 0 height spec leaves the height unbounded, and
        // header1line2's position depends on the result.
        noticText.measure(View.MeasureSpec.makeMeasureSpec(noticText.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
        noticText.setX(componentDialog.getLayoutParams().width / 2 - noticText.getLayoutParams().width / 2);
        noticText.setY(header1line1.getY() + ScreenController.getFullHeightInRelation(50));

        RelativeLayout header1line2 = new RelativeLayout(this);
        header1line2.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(header1line2);
        header1line2.getLayoutParams().width = componentDialog.getLayoutParams().width;
        header1line2.getLayoutParams().height = (int) (ScreenController.getFullHeightInRelation(1));
        header1line2.setX(0);
        // This divider follows the body's measured bottom, so a longer description pushes the
        // buttons, and the dialog's final height, further down.
        header1line2.setY(noticText.getY() + noticText.getMeasuredHeight() + ScreenController.getFullHeightInRelation(50));

        //Buttons
        TextView done = new TextView(this);
        done.setTextColor(Color.parseColor("#2772b3"));
        done.setGravity(Gravity.RIGHT);
        done.setText("باشه");
        done.setTypeface(LoadFonts.sansMed);
        done.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36f);
        componentDialog.addView(done);
        // Measured so that its height can size the dialog at the end.
        done.measure(0, 0);
        done.setX(ScreenController.getFullHeightInRelation(51));
        done.setY(header1line2.getY() + ScreenController.getFullHeightInRelation(50));

        TextView cancel = new TextView(this);
        cancel.setTextColor(Color.parseColor("#2772b3"));
        cancel.setGravity(Gravity.RIGHT);
        // GONE takes no space and cannot be tapped; if shown, this button's handler would return
        // "data" set to "0".
        cancel.setVisibility(View.GONE);
        cancel.setText("خیر");
        cancel.setTypeface(LoadFonts.sansMed);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36f);
        componentDialog.addView(cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", "0");
                setResult(RESULT_OK, intent);
                finish();

            }
        });
        cancel.setX(ScreenController.getFullHeightInRelation(167));
        cancel.setY(done.getY());

        TextView bikhial = new TextView(this);
        bikhial.setTextColor(Color.parseColor("#2772b3"));
        bikhial.setGravity(Gravity.RIGHT);
        // Also hidden; its handler finishes without setResult, which leaves the caller with
        // RESULT_CANCELED.
        bikhial.setVisibility(View.GONE);
        bikhial.setText("بازگشت");
        bikhial.setTypeface(LoadFonts.sansMed);
        bikhial.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36f);
        componentDialog.addView(bikhial);
        bikhial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bikhial.setX(ScreenController.getFullHeightInRelation(273));
        bikhial.setY(done.getY());

        // The caller reads "data" from the result Intent: "1" comes from this button and "0" from
        // the hidden cancel button.
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", "1");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Shrink the dialog to fit its content and re-center it
        componentDialog.getLayoutParams().height = (int) (done.getY() + done.getMeasuredHeight() + (int) ScreenController.getFullHeightInRelation(60));
        componentDialog.setY(ScreenController.screenHeight / 2 - componentDialog.getLayoutParams().height / 2);
        // This empty listener consumes taps inside the dialog, and with the backdrop also inert,
        // no touch passes through to the screen behind.
        componentDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    /**
     * The empty override swallows the back key, so the activity closes only through a button.
     */
    @Override
    public void onBackPressed() {

    }
}
