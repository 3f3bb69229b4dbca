/*
 * Builds the About page in code on AbsoluteLayouts, placing every view at explicit x/y positions.
 * The header holds a colour layer, an image, a tint, a menu icon and the title, and
 * BluxSplashActivity.updateColors styles it from the stored splash values. A shadow strip comes
 * next, then a scroll area with the about image and its tinted title banner, two text sections
 * and, when the contact type is email, a mailto button. Every value comes from the DataRegister
 * opened on the intent's "path". Sizes come from ScreenController.getPanelHeightInRelation with
 * the panel height, and a running y stacks the pieces and ends as the page's height.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.about;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.AnalysisBaseActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.RoundedImageView;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.DisplayUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.TextViewEx;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ViewUtils;

/**
 * The About page, opened by the menu's tag icon: under the splash-coloured header, the about
 * image with its banner title, two sections (title and text) and a contact button.
 */
public class BluxAboutActivity extends AnalysisBaseActivity {
    /**
     * The size of the area the page is laid out in: the editor's panel size in EDIT mode,
     * otherwise the device screen.
     */
    private int panelWidth;
    private int panelHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, or getExtras returns null and this check throws. The width
        // key alone selects EDIT mode; if the height key is absent, getInt returns 0.
        if (getIntent().getExtras().containsKey(ScreenController.widthKey)) {
            appMode = BluxSplashActivity.EDIT;
            panelWidth = getIntent().getExtras().getInt(ScreenController.widthKey);
            panelHeight = getIntent().getExtras().getInt(ScreenController.heightKey);
        } else {
            // Without the width key, a "release" key (whatever its value) means RELEASE, otherwise
            // DEMO, and the page fills the screen.
            if (getIntent().getExtras().containsKey("release"))
                appMode = BluxSplashActivity.RELEASE;
            else
                appMode = BluxSplashActivity.DEMO;
            panelWidth = DisplayUtils.getScreenWidth(this);
            panelHeight = DisplayUtils.getScreenHeight(this);
        }
        // This folder prefix is passed both to DataRegister and to the image loaders below.
        String path = getIntent().getExtras().getString("path");

        setContentView(R.layout.bluex);
        // Fonts are loaded before any TextView below takes LoadFonts.sansReg or sansBold.
        LoadFonts.loadFont(this);
        DataRegister dataRegister = new DataRegister(this, path);

        AbsoluteLayout viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        viewRoot.setBackgroundColor(Color.parseColor("#e8e8e8"));

        AbsoluteLayout headerPlace = new AbsoluteLayout(this);
        // Each view is added before its layout params are touched, because getLayoutParams returns
        // null until addView gives the view params from its parent.
        viewRoot.addView(headerPlace);
        headerPlace.getLayoutParams().width = panelWidth;
        headerPlace.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 68);
        headerPlace.setX(0);
        headerPlace.setY(0);

        AbsoluteLayout splashBackgroundColor = new AbsoluteLayout(this);
        // The layers are added in order colour, image, tint, so the half-transparent tint draws
        // over the image, and the image over the colour.
        headerPlace.addView(splashBackgroundColor);
        splashBackgroundColor.getLayoutParams().width = panelWidth;
        splashBackgroundColor.getLayoutParams().height = headerPlace.getLayoutParams().height;

        ImageView splashBackgroundImage = new ImageView(this);
        splashBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerPlace.addView(splashBackgroundImage);
        splashBackgroundImage.getLayoutParams().width = panelWidth;
        splashBackgroundImage.getLayoutParams().height = headerPlace.getLayoutParams().height;

        AbsoluteLayout splashBackgroundHover = new AbsoluteLayout(this);
        splashBackgroundHover.setBackgroundColor(Color.parseColor("#80344036"));
        headerPlace.addView(splashBackgroundHover);
        splashBackgroundHover.getLayoutParams().width = panelWidth;
        splashBackgroundHover.getLayoutParams().height = headerPlace.getLayoutParams().height;

        AbsoluteLayout splashImageBorder = new AbsoluteLayout(this);
        headerPlace.addView(splashImageBorder);
        splashImageBorder.getLayoutParams().width = 0;
        splashImageBorder.getLayoutParams().height = 0;

        ImageView imageHeaderBorder = new ImageView(this);
        imageHeaderBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageHeaderBorder.setImageResource(R.drawable.header_shadow);
        viewRoot.addView(imageHeaderBorder);
        imageHeaderBorder.getLayoutParams().width = panelWidth;
        imageHeaderBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 7);
        imageHeaderBorder.setX(0);
        // The shadow starts where the header ends: with a header of height h at y 0, its y is h.
        imageHeaderBorder.setY(headerPlace.getY() + headerPlace.getLayoutParams().height);

        RoundedImageView menuImage = new RoundedImageView(this);
        headerPlace.addView(menuImage);
        menuImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 32);
        // The icon is square, its width set to its height.
        menuImage.getLayoutParams().width = menuImage.getLayoutParams().height;
        // Right-aligned with a gap of the size for 30: x = panelWidth - icon width - gap.
        menuImage.setX(panelWidth - menuImage.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight, 30));
        // Centred vertically in integer math: a 100 px header and a 50 px icon give y = 25.
        menuImage.setY((headerPlace.getLayoutParams().height / 2) - (menuImage.getLayoutParams().height / 2));

        TextView pageTitle = new TextView(this);
        pageTitle.setText("درباره ما");
        pageTitle.setSingleLine();
        pageTitle.setEllipsize(TextUtils.TruncateAt.END);
        pageTitle.setGravity(Gravity.RIGHT | Gravity.TOP);
        pageTitle.setTypeface(LoadFonts.sansReg);
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        headerPlace.addView(pageTitle);
        // measure(0, 0) means UNSPECIFIED in both directions, which gives the single line's
        // natural height used to centre it.
        pageTitle.measure(0, 0);
        pageTitle.getLayoutParams().height = headerPlace.getLayoutParams().height;
        // The title spans from x = 20 units to 40 units short of the icon's x, so its right edge
        // stays 20 units left of the icon.
        pageTitle.getLayoutParams().width = (int) (menuImage.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 40));
        pageTitle.setY((headerPlace.getLayoutParams().height / 2) - (pageTitle.getMeasuredHeight() / 2));
        pageTitle.setX(ScreenController.getPanelHeightInRelation(panelHeight, 20));

        // This must run before the contact button is built, because the button's colour is read
        // from splashBackgroundColor after updateColors has styled it.
        BluxSplashActivity.updateColors(panelWidth, panelHeight, this,
                dataRegister.giveItToMe("splash_color"), dataRegister.giveItToMe("splash_text"), dataRegister.giveItToMe("splash_image"),
                splashBackgroundColor, splashBackgroundHover, splashBackgroundImage, appMode, dataRegister, path,
                menuImage, pageTitle, splashImageBorder, null);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        ViewUtils.setScrollbarColor(this, scrollView);
        viewRoot.addView(scrollView);
        scrollView.getLayoutParams().width = panelWidth;
        scrollView.setX(0);
        scrollView.setY(imageHeaderBorder.getY());
        // The scroll area starts at the shadow's top and fills the rest of the panel: height =
        // panelHeight - its y.
        scrollView.getLayoutParams().height = (int) (panelHeight - scrollView.getY());
        // The header's shadow stays above the scrolling page.
        imageHeaderBorder.bringToFront();

        AbsoluteLayout scrollBase = new AbsoluteLayout(this);
        scrollView.addView(scrollBase);
        scrollBase.getLayoutParams().width = panelWidth;

        // The ScrollView measures scrollBase from its children, so the page is one child of a given height.
        AbsoluteLayout page = new AbsoluteLayout(this);
        scrollBase.addView(page);
        page.getLayoutParams().width = panelWidth;

        ImageView aboutImage = new ImageView(this);
        aboutImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(aboutImage);
        aboutImage.getLayoutParams().width = panelWidth;
        // The image has a fixed height, and CENTER_CROP fills it whatever the picture's
        // proportions.
        aboutImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 300);
        aboutImage.setX(0);
        aboutImage.setY(0);
        // The about image is loaded through the same helper as the splash images, with the mode,
        // register and path.
        BluxSplashActivity.loadStoredImage(this, appMode, dataRegister, path, dataRegister.giveItToMe("about_image"), aboutImage, null);

        AbsoluteLayout bannerPlace = new AbsoluteLayout(this);
        bannerPlace.setBackgroundColor(Color.parseColor("#80344036"));
        page.addView(bannerPlace);
        bannerPlace.getLayoutParams().width = panelWidth;
        bannerPlace.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 70);
        bannerPlace.setX(0);
        // The banner overlaps the image's bottom edge: y = image height - banner height.
        bannerPlace.setY(aboutImage.getLayoutParams().height - bannerPlace.getLayoutParams().height);

        TextView bannerTitle = new TextView(this);
        bannerTitle.setTextColor(Color.WHITE);
        bannerTitle.setText(dataRegister.giveItToMe("about_banner_title"));
        bannerTitle.setSingleLine();
        bannerTitle.setEllipsize(TextUtils.TruncateAt.END);
        bannerTitle.setGravity(Gravity.CENTER);
        bannerTitle.setTypeface(LoadFonts.sansBold);
        bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * ScreenController.getPanelHeightInRelation(panelHeight, 26));
        bannerPlace.addView(bannerTitle);
        bannerTitle.getLayoutParams().width = panelWidth;
        bannerTitle.getLayoutParams().height = bannerPlace.getLayoutParams().height;

        // y starts 30 units below the image and is carried through each piece that follows.
        float y = aboutImage.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 30);
        // Each addSection returns the y under its text plus a 30-unit gap, so the second section
        // starts where the first ends.
        y = addSection(page, y, dataRegister.giveItToMe("about_item1_title"), dataRegister.giveItToMe("about_item1_desc"));
        y = addSection(page, y, dataRegister.giveItToMe("about_item2_title"), dataRegister.giveItToMe("about_item2_desc"));

        final String sendValue = dataRegister.giveItToMe("about_send_value");
        // Only the "email" type adds a button; for any other type the page ends after the
        // sections.
        if ("email".equals(dataRegister.giveItToMe("about_send_type"))) {
            // When the colour layer is GONE a fixed fallback colour is used. Otherwise its
            // background must be a ColorDrawable, or the cast throws.
            int buttonColor = splashBackgroundColor.getVisibility() == View.GONE ? Color.parseColor("#007f7b")
                    : ((ColorDrawable) splashBackgroundColor.getBackground()).getColor();
            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setColor(buttonColor);
            buttonBackground.setCornerRadius(ScreenController.getPanelHeightInRelation(panelHeight, 8));

            TextView contactButton = new TextView(this);
            contactButton.setBackground(buttonBackground);
            contactButton.setText("ارسال ایمیل");
            // The mask drops the alpha byte, so a colour such as 0xFF007F7B becomes "#007F7B"
            // before the text colour is picked from it.
            contactButton.setTextColor(DisplayUtils.calcForgroundColor(String.format("#%06X", 0xFFFFFF & buttonColor)));
            contactButton.setGravity(Gravity.CENTER);
            contactButton.setTypeface(LoadFonts.sansBold);
            contactButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
            page.addView(contactButton);
            contactButton.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 260);
            contactButton.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 64);
            // Centred horizontally: x = panelWidth/2 - width/2, both in integer math.
            contactButton.setX((panelWidth / 2) - (contactButton.getLayoutParams().width / 2));
            contactButton.setY(y);
            y += contactButton.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 30);

            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_SENDTO with a mailto: URI hands the address to an email app;
                    // sendValue is final so the listener can read it.
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + sendValue)));
                }
            });
        }
        // The page's height is set last, from the final y, so the ScrollView's scrollable range
        // covers everything placed above.
        page.getLayoutParams().height = (int) y;
    }

    /** Adds a section's title and text at y; returns the y under it. */
    private float addSection(AbsoluteLayout parent, float y, String title, String desc) {
        int margin = (int) ScreenController.getPanelHeightInRelation(panelHeight, 30);
        // The text column is the panel width less a margin on each side, for example 720 - 2*30 =
        // 660 when the margin comes to 30 px.
        int width = panelWidth - margin * 2;

        TextView titleView = new TextView(this);
        titleView.setTextColor(Color.parseColor("#2a3538"));
        titleView.setText(title);
        titleView.setGravity(Gravity.RIGHT | Gravity.TOP);
        titleView.setTypeface(LoadFonts.sansBold);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * ScreenController.getPanelHeightInRelation(panelHeight, 22));
        parent.addView(titleView);
        // An exact width with an unspecified height makes getMeasuredHeight the wrapped text's
        // height at that width, which then fixes the view's height and the next y.
        titleView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        titleView.getLayoutParams().width = width;
        titleView.getLayoutParams().height = titleView.getMeasuredHeight();
        titleView.setX(margin);
        titleView.setY(y);
        // The description starts 10 units below the title.
        y += titleView.getMeasuredHeight() + ScreenController.getPanelHeightInRelation(panelHeight, 10);

        TextViewEx descView = new TextViewEx(this);
        descView.setTextColor(Color.parseColor("#5b5f61"));
        descView.setText(desc, true);
        descView.setGravity(Gravity.RIGHT | Gravity.TOP);
        descView.setTypeface(LoadFonts.sansReg);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 20));
        parent.addView(descView);
        descView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        descView.getLayoutParams().width = width;
        descView.getLayoutParams().height = descView.getMeasuredHeight();
        descView.setX(margin);
        descView.setY(y);
        // Returns the y under the description plus a 30-unit gap, where the caller places the next
        // piece.
        return y + descView.getMeasuredHeight() + ScreenController.getPanelHeightInRelation(panelHeight, 30);
    }
}
