/*
 * Shows a centered, rounded dialog over a translucent dark backdrop, built entirely in code inside
 * the AbsoluteLayout root of the bluex layout. onCreate sizes every view from ScreenController
 * values, then stacks a title, two thin divider lines and two text buttons, reading each earlier
 * view's Y to place the next. Tapping the backdrop or the cancel button closes the activity with
 * no result. The apply button returns RESULT_OK with an empty Intent.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.suggest;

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

public class MenuSuggestActivity extends Activity {

    AbsoluteLayout viewRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluex);

        viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        // The ARGB color has an alpha of 0x88, so the activity underneath stays partly visible.
        viewRoot.setBackgroundColor(Color.parseColor("#88000000"));
        viewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the backdrop outside the dialog ends the activity without setResult, so
                // the caller sees RESULT_CANCELED.
                finish();
            }
        });
        // Called before any ScreenController size or ratio is read below.
        ScreenController.init(this);

        //Dialog
        AbsoluteLayout componentDialog = new AbsoluteLayout(this);
        viewRoot.addView(componentDialog);
        componentDialog.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1000);
        // Width follows height at a fixed 0.663 ratio; for example, a 1000 px height gives a 663
        // px width.
        componentDialog.getLayoutParams().width = (int) (componentDialog.getLayoutParams().height * 0.663);
        // Children of the AbsoluteLayout are placed through setX/setY. Before the first layout
        // pass, getX/getY return exactly these values, which lets later views chain their
        // positions off earlier ones.
        componentDialog.setX(ScreenController.screenWidth / 2 - componentDialog.getLayoutParams().width / 2);
        componentDialog.setY(ScreenController.screenHeight / 2 - componentDialog.getLayoutParams().height / 2);
        componentDialog.setBackgroundResource(R.drawable.dialog_view_round);
        //Header
        TextView pageName = new TextView(this);
        pageName.setTextColor(Color.parseColor("#3e4447"));
        pageName.setGravity(Gravity.RIGHT);
        pageName.setText("پیشنهاد منو");
        pageName.setTypeface(LoadFonts.sansRegMain);
        pageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 38f);
        componentDialog.addView(pageName);
        // A measure spec of 0 means UNSPECIFIED with no size, so the measured height is the text's
        // natural one-line height, which header1line1 uses for its Y.
        pageName.measure(0, 0);
        // The title spans the dialog minus a margin of 39 relative units on each side, and the
        // next line centers it horizontally.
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
        // The divider sits 40 units below the title's measured bottom.
        header1line1.setY(pageName.getY() + pageName.getMeasuredHeight() + ScreenController.getFullHeightInRelation(40));
        getIntent().getStringExtra("splashText");

        RelativeLayout header1line2 = new RelativeLayout(this);
        header1line2.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(header1line2);
        header1line2.getLayoutParams().width = componentDialog.getLayoutParams().width;
        header1line2.getLayoutParams().height = (int) (ScreenController.getFullHeightInRelation(1));
        header1line2.setX(0);
        // The second divider sits 50 units below the first, leaving an empty band between them.
        header1line2.setY(header1line1.getY() + header1line1.getLayoutParams().height + ScreenController.getFullHeightInRelation(50));

        //Buttons
        TextView done = new TextView(this);
        done.setTextColor(Color.parseColor("#2772b3"));
        done.setGravity(Gravity.RIGHT);
        done.setText("اعمال");
        done.setTypeface(LoadFonts.sansMed);
        done.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36f);
        componentDialog.addView(done);
        // The buttons sit left to right at X offsets of 51 and 167 units and share done's Y.
        done.setX(ScreenController.getFullHeightInRelation(51));
        done.setY(header1line2.getY() + ScreenController.getFullHeightInRelation(50));

        TextView cancel = new TextView(this);
        cancel.setTextColor(Color.parseColor("#2772b3"));
        cancel.setGravity(Gravity.RIGHT);
        cancel.setText("انصراف");
        cancel.setTypeface(LoadFonts.sansMed);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36f);
        componentDialog.addView(cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancel.setX(ScreenController.getFullHeightInRelation(167));
        cancel.setY(done.getY());
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result Intent carries no extras, so the caller can tell apply from dismissal
                // only by the result code.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The empty listener makes the dialog clickable, so taps inside it are consumed and never
        // reach viewRoot's dismiss handler.
        componentDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }
}
