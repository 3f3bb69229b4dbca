/*
 * Shows the cards of one menu on a themed screen and lets the user search their text. onCreate
 * first works out the mode (edit, release or demo) from the launching extras. It then builds the
 * header, search box, scroll area, loading and retry views and an optional banner, all placed by
 * absolute positions scaled to the panel height, and picks the current menu from stored menu data,
 * loading its cards into jsonArrayTotalItems through updateListByJson. Every redraw goes through
 * updateList, which draws either the cards or, for non-empty search text, the matching text rows
 * from buildSearchView; callers clear the search field to trigger it after new data arrives. When
 * no stored menu matches and online data is enabled, requestGetMenus and requestGetLists fetch the
 * data while switching between the loading and error views. In edit mode two markers open chooser
 * screens whose results come back through onActivityResult to switch the menu or replace and store
 * its cards.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.app.BluxApplication;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aaa;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aab;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aba;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Abb;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Baa;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Bab;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.ErrorComponent;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.RequestServer;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.item.BluxItemActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.BluxMenuActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.MenuItemObject;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.ServerResultListener;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.AnalysisBaseActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.RoundedImageView;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.BitmapUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.DisplayUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ViewUtils;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluxListActivity extends AnalysisBaseActivity {

    /**
     * Read from the extras only outside release mode, so in release mode it stays 0 and that 0 is
     * still passed on to the item screen.
     */
    long appId;
    /**
     * Id of the menu whose cards are shown, and also the dataRegister key under which that menu's
     * offline cards are stored. It is null until it is set from the extras, the stored menu list,
     * a server reply or the menu chooser.
     */
    String menuId;
    /**
     * True only when the stored "adad" value equals "true". It decides whether the banner is shown
     * and whether updateList adds extra room below the list.
     */
    private boolean hasTapsell;
    /**
     * Set only when the stored "hasOnline" value is exactly "true". It allows a server fetch at
     * the end of onCreate when no stored menu was matched.
     */
    private boolean hasOnline;
    private String appOnlineId;
    /**
     * Whether the current cards came from the server. It is handed to GetItemView for every card
     * drawn.
     */
    boolean isOnline;
    /**
     * Server id of the current online list, sent to the sub-list chooser. It is null for offline
     * menus, after a menu change and when the server returns an empty id.
     */
    String listOnlineId;
    private long buildTime;
    /**
     * Menu list returned by the menu chooser. Once set, the page marker offers it in place of the
     * stored menu data.
     */
    JSONArray allMenuItems;
    MenuItemObject menuIdObject;
    EditText searchField;
    ScrollView scrollView;
    /**
     * Size of the drawing area. Edit mode takes it from the extras, the other modes take the
     * screen size, and every ScreenController measurement below is scaled from panelHeight.
     */
    public int panelWidth;
    public int panelHeight;
    /**
     * Height of one card, computed once in onCreate and used with stepheight to size the list in
     * updateList.
     */
    int cardHeight;
    private AbsoluteLayout listLayout;
    private ImageView loadingImage;
    private TextView loadingError;
    private AbsoluteLayout viewRoot;
    private DataRegister dataRegister;
    private ImageView imageTopBorder;
    private ImageView imageBottomBorder;
    private ImageView imageLeftBorder;
    private ImageView imageRightBorder;
    private ImageView imageTopLeftBorder;
    private ImageView imageTopRightBorder;
    private ImageView imageBottomLeftBorder;
    private ImageView imageBottomRightBorder;
    private AbsoluteLayout retryPlace;
    private TextView pageTitle;
    private RoundedImageView menuImage;
    private AbsoluteLayout splashBackgroundColor;
    /**
     * Cleared each time new card data is loaded by updateListByJson.
     */
    ArrayList<ListItemObject> listItemObjects = new ArrayList<ListItemObject>();
    private AbsoluteLayout splashBackgroundHover;
    private ImageView splashBackgroundImage;
    private AbsoluteLayout splashImageBorder;
    /**
     * One of BluxSplashActivity.EDIT, RELEASE or DEMO, fixed in onCreate. It decides which extras
     * are read, whether markers and click-through are active, and whether ad touches are reported.
     */
    int appMode;
    private AbsoluteLayout searchBox;
    ArrayList<AbsoluteLayout> showingItems = new ArrayList<AbsoluteLayout>();
    /**
     * Card views drawn by the last empty-query updateList. It is cleared at the start of every
     * updateList, so it stays empty while search results are shown.
     */
    ArrayList<AbsoluteLayout> totalItemsView = new ArrayList<AbsoluteLayout>();
    /**
     * Stored header colour, passed to BluxSplashActivity.updateColors and used by updateColors to
     * pick the title and icon tint.
     */
    private String storedSplashColor;

    // Spins the loading image while it is visible
    Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 6 degrees and ticks are 25 ms apart, so the image turns about 240
            // degrees a second, one full turn every 1.5 seconds.
            loadingImage.setRotation(loadingImage.getRotation() + 6);

            // The chain stops by itself once hideLoading or showLoadError sets the image to GONE;
            // onDestroy also removes any pending tick.
            if (loadingImage.getVisibility() == View.VISIBLE) {
                rotateHandler.postDelayed(rotateRunnable, 25);
            }
        }
    };
    /**
     * Created while the activity is constructed, so the runnable is posted to the thread that
     * builds the views.
     */
    Handler rotateHandler = new Handler();
    private AbsoluteLayout scrollBase;
    /**
     * onDestroy clears the drawable of every view collected here.
     */
    ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Cards of the current menu in the new format: each object has an "id" and a "content" array
     * of typed elements. It is the source for both card drawing and search, and it starts empty so
     * updateList works before any data arrives.
     */
    JSONArray jsonArrayTotalItems = new JSONArray();
    TapsellBannerView bannerMain;
    AbsoluteLayout bannerMainClick;
    /**
     * Vertical gap between cards (20 panel units), set in onCreate before the first updateList.
     */
    private int stepheight;
    /**
     * Storage path from the extras, handed to DataRegister, GetItemView, BitmapUtils and the item
     * screen.
     */
    String path;

    /**
     * Builds the screen in a fixed order, because later views are positioned from the sizes and
     * positions of earlier ones, so moving a block can shift everything below it. Data is loaded
     * in the middle, the list is first drawn by updateList(""), and any network fetch starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluex);
        LoadFonts.loadFont(this);
        // The extras must be present and carry "path", since getExtras() is used here before any
        // null check.
        path = getIntent().getExtras().getString("path");
        dataRegister = new DataRegister(this, path);

        // A width entry in the extras means edit mode with the given panel size, for example 540
        // by 960; otherwise a "release" entry means release mode and anything else means demo
        // mode, both using the full screen size.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ScreenController.widthKey)) {
            appMode = BluxSplashActivity.EDIT;
            panelWidth = getIntent().getExtras().getInt(ScreenController.widthKey);
            panelHeight = getIntent().getExtras().getInt(ScreenController.heightKey);
        } else {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("release")) {
                appMode = BluxSplashActivity.RELEASE;
            } else {
                appMode = BluxSplashActivity.DEMO;
            }
            panelWidth = DisplayUtils.getScreenWidth(this);
            panelHeight = DisplayUtils.getScreenHeight(this);
        }


        // appId and buildTime are read only in edit and demo mode.
        if (appMode != BluxSplashActivity.RELEASE) {
            appId = getIntent().getExtras().getLong("appId");

            buildTime = getIntent().getExtras().getLong("buildTime");

        }
        // Outside edit mode the launcher may name the menu to show. In edit mode menuId starts
        // null, so the first stored menu is picked in the loop below.
        if (appMode != BluxSplashActivity.EDIT) {
            menuId = getIntent().getExtras().getString("menuId");
            menuIdObject = MenuItemObject.fromJson(getIntent().getExtras().getString("menuIdObject"));
        }


        // An absent value leaves hasOnline false, the same as any text other than "true".
        String hasOnlineDb = dataRegister.giveItToMe("hasOnline");
        appOnlineId = dataRegister.giveItToMe("appOnlineId");
        hasOnline = false;
        if (hasOnlineDb != null && hasOnlineDb.equals("true")) {
            hasOnline = true;
        }

        storedSplashColor = dataRegister.giveItToMe("splash_color");

        final String storedMenuData = dataRegister.giveItToMe("menu_list_data");
        final String storedSplashImage = dataRegister.giveItToMe("splash_image");

        // The inner cast truncates the scaled value before the ratio 284/662 is applied; for
        // example a scaled value of 331 gives 331 / 662 * 284 = 142 pixels.
        cardHeight = (int) ((int) ScreenController.getPanelHeightInRelation(panelHeight, 475) / 662.0 * 284.0);

        viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        viewRoot.setBackgroundColor(Color.parseColor("#e8e8e8"));

        // An empty layer sized to the whole panel, added first so it sits under everything else.
        AbsoluteLayout panelBase = new AbsoluteLayout(this);
        viewRoot.addView(panelBase);
        panelBase.getLayoutParams().width = panelWidth;
        panelBase.getLayoutParams().height = panelHeight;
        panelBase.setX(0);
        panelBase.setY(0);


        final AbsoluteLayout headerPlace = new AbsoluteLayout(this);
        headerPlace.setBackgroundColor(Color.parseColor("#67b0d6"));
        viewRoot.addView(headerPlace);
        headerPlace.getLayoutParams().width = panelWidth;
        // The header is 68 panel units tall, and every header layer below copies its height.
        headerPlace.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 68);
        headerPlace.setX(0);
        headerPlace.setY(0);


        // Header layers are drawn in add order: plain colour, then the centre-cropped image, then
        // the half-transparent overlay (alpha 0x80), all filling the header.
        splashBackgroundColor = new AbsoluteLayout(this);
        headerPlace.addView(splashBackgroundColor);
        splashBackgroundColor.getLayoutParams().width = panelWidth;
        splashBackgroundColor.getLayoutParams().height = headerPlace.getLayoutParams().height;
        splashBackgroundColor.setX(0);
        splashBackgroundColor.setY(0);

        splashBackgroundImage = new ImageView(this);
        splashBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerPlace.addView(splashBackgroundImage);
        splashBackgroundImage.getLayoutParams().width = panelWidth;
        splashBackgroundImage.getLayoutParams().height = headerPlace.getLayoutParams().height;
        splashBackgroundImage.setX(0);
        splashBackgroundImage.setY(0);


        splashBackgroundHover = new AbsoluteLayout(this);
        splashBackgroundHover.setBackgroundColor(Color.parseColor("#80344036"));
        headerPlace.addView(splashBackgroundHover);
        splashBackgroundHover.getLayoutParams().width = panelWidth;
        splashBackgroundHover.getLayoutParams().height = headerPlace.getLayoutParams().height;
        splashBackgroundHover.setX(0);
        splashBackgroundHover.setY(0);


        // Starts at zero size; it is one of the views passed to BluxSplashActivity.updateColors.
        splashImageBorder = new AbsoluteLayout(this);
        headerPlace.addView(splashImageBorder);
        splashImageBorder.getLayoutParams().width = 0;
        splashImageBorder.getLayoutParams().height = 0;
        splashImageBorder.setX(0);
        splashImageBorder.setY(0);


        // A 7-unit shadow strip placed directly under the header, outside it on viewRoot.
        ImageView imageHeaderBorder = new ImageView(this);
        imageHeaderBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageHeaderBorder.setImageResource(R.drawable.header_shadow);
        viewRoot.addView(imageHeaderBorder);
        imageHeaderBorder.getLayoutParams().width = panelWidth;
        imageHeaderBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 7);
        imageHeaderBorder.setX(0);
        imageHeaderBorder.setY(headerPlace.getY() + headerPlace.getLayoutParams().height);

        menuImage = new RoundedImageView(this);
        String storedSplashText = dataRegister.giveItToMe("splash_text");

        headerPlace.addView(menuImage);
        // A square icon 32 units wide, its right edge 30 units from the panel edge, centred
        // vertically in the header.
        menuImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 32);
        menuImage.getLayoutParams().width = menuImage.getLayoutParams().height;
        menuImage.setX(panelWidth - menuImage.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight, 30));
        menuImage.setY(headerPlace.getLayoutParams().height / 2 - menuImage.getLayoutParams().height / 2);


        pageTitle = new TextView(this);
        pageTitle.setTextColor(Color.WHITE);
        pageTitle.setText("---");
        pageTitle.setGravity(Gravity.RIGHT | Gravity.TOP);
        pageTitle.setSingleLine();
        pageTitle.setEllipsize(TextUtils.TruncateAt.END);
        pageTitle.setTypeface(LoadFonts.sansReg);
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        headerPlace.addView(pageTitle);
        // Measuring with unspecified specs gives the natural text height used to centre the title
        // vertically.
        pageTitle.measure(0, 0);
        pageTitle.getLayoutParams().height = headerPlace.getLayoutParams().height;
        // The title starts 20 units from the left and its width is the icon's X minus 40 units, so
        // it ends 20 units before the icon.
        pageTitle.getLayoutParams().width = (int) (menuImage.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 40));
        pageTitle.setY(headerPlace.getLayoutParams().height / 2 - pageTitle.getMeasuredHeight() / 2);
        pageTitle.setX(ScreenController.getPanelHeightInRelation(panelHeight, 20));

        // Stays null unless a stored menu is matched, and that null later decides whether to fetch
        // online. pageTitle must already exist here because updateListByJson writes the menu title
        // into it.
        String offlineMenuData = null;
        try {

            // Missing stored data is treated as an empty menu list, so nothing matches.
            JSONArray jsonArray = new JSONArray(storedMenuData != null ? storedMenuData : "[]");


            boolean offlineDone = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Each stored menu needs "title", "id" and "image". A missing key throws, which
                // ends the loop at the catch below with offlineMenuData still null.
                MenuItemObject currentMenuIdObject = new MenuItemObject();
                currentMenuIdObject.setTitle(jsonObject.getString("title"));
                currentMenuIdObject.setId(jsonObject.getString("id"));
                currentMenuIdObject.setImageData(jsonObject.getString("image"));
                if (jsonObject.has("online")) {
                    currentMenuIdObject.setOnline(jsonObject.getBoolean("online"));
                }


                // With no requested menu, the first stored entry is taken and the loop stops.
                if (menuId == null) {
                    menuId = currentMenuIdObject.getId();
                    menuIdObject = currentMenuIdObject;
                    offlineDone = true;
                    break;
                }

                // With a requested id the loop goes on, so among duplicate ids the last one wins.
                // For example, a requested "7" that is absent leaves offlineDone false.
                if (menuId.equals(jsonObject.getString("id"))) {
                    menuId = currentMenuIdObject.getId();
                    menuIdObject = currentMenuIdObject;
                    offlineDone = true;
                }


            }

            if (offlineDone) {


                // A matched menu's cards are stored under its id, and when none are stored an
                // empty array is used. So a matched menu never leads to the online fetch at the
                // end of onCreate.
                offlineMenuData = dataRegister.giveItToMe(menuId);
                if (offlineMenuData != null) {
                    updateListByJson(offlineMenuData);
                } else {
                    offlineMenuData = new JSONArray().toString();
                    updateListByJson(offlineMenuData);
                }

            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        searchBox = new AbsoluteLayout(this);
        searchBox.setBackgroundColor(Color.parseColor("#f8f8f8"));
        viewRoot.addView(searchBox);
        // The box is 40 units narrower than the panel, centred, 73 units tall and placed 30 units
        // below the header.
        searchBox.getLayoutParams().width = panelWidth - (int) ScreenController.getPanelHeightInRelation(panelHeight, 40);
        searchBox.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 73);
        searchBox.setX(panelWidth / 2 - searchBox.getLayoutParams().width / 2);
        searchBox.setY(headerPlace.getY() + headerPlace.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 30));

        // The left and right border images are 4 units wide and sit just outside the box. The top
        // and bottom strips are 5 units tall and lie inside its top and bottom edges across the
        // full box width.
        ImageView searchBorderLeft = new ImageView(this);
        searchBorderLeft.setImageResource(R.drawable.seach_border_left);
        searchBorderLeft.setScaleType(ImageView.ScaleType.FIT_XY);
        viewRoot.addView(searchBorderLeft);
        searchBorderLeft.getLayoutParams().height = searchBox.getLayoutParams().height;
        searchBorderLeft.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 4);
        searchBorderLeft.setX(searchBox.getX() - searchBorderLeft.getLayoutParams().width);
        searchBorderLeft.setY(searchBox.getY());

        ImageView searchBorderRight = new ImageView(this);
        searchBorderRight.setImageResource(R.drawable.seach_border_right);
        searchBorderRight.setScaleType(ImageView.ScaleType.FIT_XY);
        viewRoot.addView(searchBorderRight);
        searchBorderRight.getLayoutParams().height = searchBox.getLayoutParams().height;
        searchBorderRight.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 4);
        searchBorderRight.setX(searchBox.getX() + searchBox.getLayoutParams().width);
        searchBorderRight.setY(searchBox.getY());

        ImageView searchBorderTop = new ImageView(this);
        searchBorderTop.setImageResource(R.drawable.seach_border_top);
        searchBorderTop.setScaleType(ImageView.ScaleType.FIT_XY);
        viewRoot.addView(searchBorderTop);
        searchBorderTop.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        // The left border's X plus its width equals searchBox.getX(), so the top strip starts
        // exactly at the box's left edge.
        searchBorderTop.setX(searchBorderLeft.getX() + searchBorderLeft.getLayoutParams().width);
        searchBorderTop.getLayoutParams().width = searchBox.getLayoutParams().width;
        searchBorderTop.setY(searchBox.getY());

        ImageView searchBorderBottom = new ImageView(this);
        searchBorderBottom.setImageResource(R.drawable.seach_border_bottom);
        searchBorderBottom.setScaleType(ImageView.ScaleType.FIT_XY);
        viewRoot.addView(searchBorderBottom);
        searchBorderBottom.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        searchBorderBottom.setX(searchBorderLeft.getX() + searchBorderLeft.getLayoutParams().width);
        searchBorderBottom.getLayoutParams().width = searchBox.getLayoutParams().width;
        searchBorderBottom.setY(searchBox.getY() + searchBox.getLayoutParams().height - searchBorderBottom.getLayoutParams().height);


        ImageView searchImage = new ImageView(this);
        searchImage.setImageResource(R.drawable.blux_search);
        searchBox.addView(searchImage);
        searchImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 28);
        searchImage.getLayoutParams().width = searchImage.getLayoutParams().height;
        // The icon is 28 units square, placed 46 units in from the box's right edge and centred
        // vertically.
        searchImage.setX(searchBox.getLayoutParams().width - searchImage.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight, 46));
        searchImage.setY(searchBox.getLayoutParams().height / 2 - searchImage.getLayoutParams().height / 2);

        searchField = new EditText(this);
        searchField.setBackgroundColor(Color.TRANSPARENT);
        searchField.setTextColor(Color.parseColor("#525b62"));
        searchField.setHintTextColor(Color.parseColor("#a1a1a8"));
        searchField.setHint("جستجو ...");
        searchField.setSingleLine();
        searchField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        searchField.setTypeface(LoadFonts.sansReg);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        searchBox.addView(searchField);
        // The field spans from the box's left edge to 10 units before the icon.
        searchField.getLayoutParams().width = (int) (searchImage.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 10));
        searchField.getLayoutParams().height = searchBox.getLayoutParams().height;
        searchField.setY(0);
        searchField.setX(0);
        // In edit mode the field is shown but cannot take focus, so no search text can be typed
        // there.
        if (appMode == BluxSplashActivity.EDIT) {
            searchField.setFocusable(false);
        }


        scrollView = new ScrollView(this);
        ViewUtils.setScrollbarColor(this, scrollView);
        scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
        viewRoot.addView(scrollView);
        // The scroll area is 10 units narrower than the panel, centred, starts 20 units below the
        // search box and reaches the panel bottom; updateList resets the same height on every
        // redraw.
        scrollView.getLayoutParams().width = panelWidth - (int) ScreenController.getPanelHeightInRelation(panelHeight, 10);
        scrollView.setX(panelWidth / 2 - scrollView.getLayoutParams().width / 2);
        scrollView.setY(searchBox.getY() + searchBox.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 20));
        scrollView.getLayoutParams().height = (int) (panelHeight - scrollView.getY());

        loadingImage = new ImageView(this);
        loadingImage.setVisibility(View.GONE);
        loadingImage.setImageResource(R.drawable.blux_loading);
        viewRoot.addView(loadingImage);
        // A 64-unit square centred horizontally at the top of the scroll area, hidden until
        // showLoading.
        loadingImage.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 64);
        loadingImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 64);
        loadingImage.setX(panelWidth / 2 - loadingImage.getLayoutParams().width / 2);
        loadingImage.setY(scrollView.getY());


        // Shows the server or local message with its code. showLoadError sets its text and X each
        // time an error is shown.
        loadingError = new TextView(this);
        loadingError.setTextColor(Color.parseColor("#323c3f"));
        loadingError.setText("تلاش مجدد");
        loadingError.setVisibility(View.GONE);
        loadingError.setTypeface(LoadFonts.sansReg);
        loadingError.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        viewRoot.addView(loadingError);

        loadingError.measure(0, 0);
        loadingError.setX(panelWidth / 2 - loadingImage.getMeasuredWidth() / 2);
        loadingError.setY(loadingImage.getY() + loadingImage.getLayoutParams().height / 2 - loadingError.getMeasuredHeight() / 2);
        // Retrying repeats whichever request is needed: the card list when a menu is known,
        // otherwise the menu list for appOnlineId.
        loadingError.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (menuId != null) {
                    showLoading();
                    requestGetLists(menuId);
                } else {
                    showLoading();
                    requestGetMenus(appOnlineId);
                }
            }
        });

        retryPlace = new AbsoluteLayout(this);
        retryPlace.setBackgroundResource(R.drawable.retry_online);
        retryPlace.setVisibility(View.GONE);
        viewRoot.addView(retryPlace);
        retryPlace.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 55);
        retryPlace.setY(loadingImage.getY());
        // The retry button forwards its tap to loadingError so both share one retry path.
        retryPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingError.performClick();
            }
        });

        TextView buttonText = new TextView(this);
        buttonText.setTextColor(Color.parseColor("#5b5f61"));
        buttonText.setText("تلاش مجدد");
        buttonText.setTypeface(LoadFonts.sansReg);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        retryPlace.addView(buttonText);
        buttonText.measure(0, 0);
        buttonText.setY(retryPlace.getLayoutParams().height / 2 - buttonText.getMeasuredHeight() / 2 - ScreenController.getPanelHeightInRelation(panelHeight, 3));
        // The button is the label width plus 18 units on each side; for a 100-pixel label with 18
        // units equal to 18 pixels it is 136 wide, and the label is centred in it, nudged 2 units
        // left and 3 units up.
        retryPlace.getLayoutParams().width = (int) (buttonText.getMeasuredWidth() + ScreenController.getPanelHeightInRelation(panelHeight, 18) * 2);
        retryPlace.setX(panelWidth / 2 - retryPlace.getLayoutParams().width / 2);
        buttonText.setX(retryPlace.getLayoutParams().width / 2 - buttonText.getMeasuredWidth() / 2 - ScreenController.getPanelHeightInRelation(panelHeight, 2));


        // A marker at the top-left corner of the scroll area for editing the cards; it is visible
        // only in edit mode.
        final ImageView categoriesMarker = new ImageView(this);
        categoriesMarker.setImageResource(R.drawable.marker_top_left);
        viewRoot.addView(categoriesMarker);

        categoriesMarker.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 80);
        categoriesMarker.getLayoutParams().width = categoriesMarker.getLayoutParams().height;
        categoriesMarker.setX(scrollView.getX());
        categoriesMarker.setY(scrollView.getY() - categoriesMarker.getLayoutParams().height);
        if (appMode != BluxSplashActivity.EDIT) {
            categoriesMarker.setVisibility(View.GONE);
        }
        categoriesMarker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a chosen menu, an error screen opens with code BLA-11 and the card
                // chooser is not started.
                if (menuIdObject == null) {
                    Intent intent = new Intent(BluxListActivity.this, ErrorComponent.class);
                    intent.putExtra("title", "خطا");
                    intent.putExtra("desc", "آیتمی انتخاب نشده است\nکد خطا : BLA-11");
                    startActivity(intent);
                } else {


                    // The payload gives the chooser the current cards, whether the menu is online,
                    // its id and the online list id, which may be null.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("title", "تعیین آیتم های دسته بندی");
                        jsonObject.put("default", "متن");
                        jsonObject.put("list", jsonArrayTotalItems);
                        jsonObject.put("isOnline", menuIdObject.isOnline());
                        jsonObject.put("menuId", menuId);
                        jsonObject.put("listId", listOnlineId);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Intent i = new Intent(BluxListActivity.this, ChooseRichSubListComponent.class);
                    i.putExtra("package", getPackageName());
                    i.putExtra("data", jsonObject.toString());

                    // The chosen cards come back in onActivityResult under request code 5334.
                    startActivityForResult(i, 5334);


                }
            }
        });

        stepheight = (int) ScreenController.getPanelHeightInRelation(panelHeight, 20);


        // A marker 6 units from the top-left corner for switching the menu; it is visible only in
        // edit mode.
        ImageView pageSelectMarker = new ImageView(this);
        pageSelectMarker.setImageResource(R.drawable.marker_page);
        viewRoot.addView(pageSelectMarker);
        pageSelectMarker.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 80);
        pageSelectMarker.getLayoutParams().width = pageSelectMarker.getLayoutParams().height;
        pageSelectMarker.setX(ScreenController.getPanelHeightInRelation(panelHeight, 6));
        pageSelectMarker.setY(pageSelectMarker.getX());
        if (appMode != BluxSplashActivity.EDIT) {
            pageSelectMarker.setVisibility(View.GONE);
        }
        pageSelectMarker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();

                try {
                    // The captured stored menu string is parsed again on each tap, so a tap after
                    // a chooser result still falls back to it when allMenuItems is null.
                    JSONArray jsonArray = new JSONArray(storedMenuData != null ? storedMenuData : "[]");


                    jsonObject.put("title", "انتخاب دسته بندی");
                    jsonObject.put("default", "متن");
                    jsonObject.put("selected", menuId);


                    if (allMenuItems != null) {
                        jsonObject.put("list", allMenuItems);
                        jsonObject.put("listOnline", true);
                    } else {
                        jsonObject.put("list", jsonArray);
                        jsonObject.put("listOnline", false);
                    }


                    // The chooser is started by action name rather than class, and its reply is
                    // handled in onActivityResult under request code 648.
                    Intent i = new Intent();
                    i.setAction("ir.lorlelia.appche.component.choose_list.ChooseListComponent");
                    i.putExtra("package", getPackageName());
                    i.putExtra("buildTime", buildTime);
                    i.putExtra("appOnlineId", appOnlineId);
                    i.putExtra("hasOnline", hasOnline);


                    i.putExtra("data", jsonObject.toString());

                    startActivityForResult(i, 648);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Every text change rebuilds the whole list from the trimmed text, so whitespace-only
        // input shows the plain cards.
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateList(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The banner and a transparent overlay of the same size are added together; the overlay
        // only watches touches on the banner.
        bannerMain = new TapsellBannerView(this, TapsellBannerType.BANNER_320x50, "0");
        bannerMainClick = new AbsoluteLayout(this);
        bannerMainClick.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches on the banner are reported only in release mode.
                if (appMode == BluxSplashActivity.RELEASE)
                    BluxMenuActivity.serverHandleAdEvent(BluxListActivity.this, BluxMenuActivity.AdTypes.BANNER);
                // Returning false leaves the touch unconsumed, so it can still reach the banner
                // beneath the overlay.
                return false;
            }


        });

        viewRoot.addView(bannerMain);
        viewRoot.addView(bannerMainClick);

        bannerMain.setBackgroundColor(Color.parseColor("#88aaaaaa"));
        bannerMain.getLayoutParams().height = DisplayUtils.dpToPx(50);
        bannerMain.getLayoutParams().width = DisplayUtils.dpToPx(320);

        bannerMainClick.getLayoutParams().height = bannerMain.getLayoutParams().height;
        bannerMainClick.getLayoutParams().width = bannerMain.getLayoutParams().width;


        // Scales the 320x50 dp banner by the panel's share of ScreenController.screenHeight; for
        // example, a 960-pixel panel against a 1920-pixel screen gives 0.5.
        float ratio = (panelHeight * 1.0f) / ScreenController.screenHeight;


        bannerMain.setScaleX(ratio);
        bannerMain.setScaleY(ratio);

        bannerMainClick.setScaleX(ratio);
        bannerMainClick.setScaleY(ratio);

        // Scaling keeps the view centred, so shift it back by half the shrink
        float diffx = DisplayUtils.dpToPx(320) - DisplayUtils.dpToPx(320) * ratio;
        float diffy = DisplayUtils.dpToPx(50) - DisplayUtils.dpToPx(50) * ratio;

        // With dpToPx(320) = 640, ratio 0.5 and panelWidth 540: diffx is 320 and X = 270 - 160 -
        // 160 = -50, so the visible banner runs from 110 to 430, centred on 270. In the same way Y
        // puts the scaled bottom edge on the panel bottom.
        bannerMain.setX(panelWidth / 2 - (DisplayUtils.dpToPx(320) * ratio) / 2 - diffx / 2);
        bannerMain.setY(panelHeight - DisplayUtils.dpToPx(50) * ratio - diffy / 2);
        bannerMainClick.setX(bannerMain.getX());
        bannerMainClick.setY(bannerMain.getY());


        bannerMain.measure(0, 0);
        bannerMainClick.measure(0, 0);

        try {
            // A missing "adad" value throws here, and the catch leaves hasTapsell false, so the
            // banner stays hidden.
            hasTapsell = dataRegister.giveItToMe("adad").equals("true");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!hasTapsell) {
            bannerMain.setVisibility(View.GONE);
            bannerMainClick.setVisibility(View.GONE);
            bannerMain.hideBannerView();
        } else {
            bannerMain.setVisibility(View.VISIBLE);
            bannerMainClick.setVisibility(View.VISIBLE);
            bannerMain.loadAd(this, BluxApplication.getTablighgahStandard(this), TapsellBannerType.BANNER_320x50);
            bannerMain.showBannerView();
        }


        // First draw of the list, from whatever updateListByJson loaded above or from the empty
        // initial array.
        updateList("");

        BluxSplashActivity.updateColors(panelWidth, panelHeight, this, storedSplashColor, storedSplashText, storedSplashImage, splashBackgroundColor, splashBackgroundHover, splashBackgroundImage, appMode, dataRegister, path, menuImage, pageTitle, splashImageBorder, null);


        // Keeps the soft keyboard closed when the screen opens, even though the search field
        // exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // A fetch starts only when no stored menu was matched and online data is enabled. It asks
        // for the card list when a menu id is known and for the menu list otherwise.
        if (offlineMenuData == null) {
            if (hasOnline) {


                isOnline = true;
                if (menuId != null) {
                    showLoading();
                    requestGetLists(menuId);
                    return;
                } else {
                    showLoading();
                    requestGetMenus(appOnlineId);
                    return;
                }

            }

        }
    }

    /**
     * Returns to the list view. The spinner stops at its next tick because its image is now GONE.
     */
    public void hideLoading() {
        scrollView.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        loadingError.setVisibility(View.GONE);
        retryPlace.setVisibility(View.GONE);

    }

    /**
     * Places the message and the retry button side by side around the panel centre: with
     * panelWidth 540, a 200-pixel message, a 120-pixel button and a 15-unit gap, sumWidth is 335,
     * the button spans 102.5 to 222.5 and the message spans 237.5 to 437.5.
     */
    public void showLoadError(String msg, String code) {
        scrollView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        loadingError.setVisibility(View.VISIBLE);
        loadingError.setText(msg + " : " + code);
        loadingError.measure(0, 0);

        float sumWidth = loadingError.getMeasuredWidth() + retryPlace.getLayoutParams().width + ScreenController.getPanelHeightInRelation(panelHeight, 15);
        loadingError.setX(panelWidth / 2 + sumWidth / 2 - loadingError.getMeasuredWidth());

        retryPlace.setVisibility(View.VISIBLE);
        retryPlace.setX(panelWidth / 2 - sumWidth / 2);
    }

    /**
     * Hides the list and any error and starts the spinner. Each call posts another tick of
     * rotateRunnable.
     */
    public void showLoading() {
        scrollView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingError.setVisibility(View.GONE);
        retryPlace.setVisibility(View.GONE);

        rotateHandler.post(rotateRunnable);


    }

    /**
     * The border fields are created by updateList, so this method and showAllSearchBorders may
     * only run after updateList has built them.
     */
    public void hideAllSearchBorders() {
        imageTopLeftBorder.setVisibility(View.GONE);
        imageTopRightBorder.setVisibility(View.GONE);
        imageBottomLeftBorder.setVisibility(View.GONE);
        imageBottomRightBorder.setVisibility(View.GONE);

        imageTopBorder.setVisibility(View.GONE);
        imageBottomBorder.setVisibility(View.GONE);
        imageLeftBorder.setVisibility(View.GONE);
        imageRightBorder.setVisibility(View.GONE);
    }

    public void showAllSearchBorders() {
        imageTopLeftBorder.setVisibility(View.VISIBLE);
        imageTopRightBorder.setVisibility(View.VISIBLE);
        imageBottomLeftBorder.setVisibility(View.VISIBLE);
        imageBottomRightBorder.setVisibility(View.VISIBLE);

        imageTopBorder.setVisibility(View.VISIBLE);
        imageBottomBorder.setVisibility(View.VISIBLE);
        imageLeftBorder.setVisibility(View.VISIBLE);
        imageRightBorder.setVisibility(View.VISIBLE);
    }

    /**
     * Throws away and rebuilds every list view. An empty string draws the cards of
     * jsonArrayTotalItems; any other text draws search rows through buildSearchView.
     */
    public void updateList(String trim) {


        scrollView.getLayoutParams().height = (int) (panelHeight - scrollView.getY());
        scrollView.removeAllViews();
        if (listLayout != null) listLayout.removeAllViews();


        // scrollBase and listLayout are recreated on each call, and the listLayout height set in
        // each branch below decides how far the list scrolls.
        scrollBase = new AbsoluteLayout(this);
        scrollView.addView(scrollBase);
        scrollBase.getLayoutParams().width = scrollView.getLayoutParams().width;
        scrollBase.setX(scrollView.getLayoutParams().width / 2 - scrollBase.getLayoutParams().width / 2);
        scrollBase.setY(0);


        listLayout = new AbsoluteLayout(this);
        scrollBase.addView(listLayout);

        listLayout.getLayoutParams().width = scrollBase.getLayoutParams().width;
        listLayout.setX(0);
        listLayout.setY(0);


        // New border views are made on every call and the fields are pointed at them; they are
        // added after listLayout, so they draw above the rows.
        imageTopBorder = new ImageView(this);
        imageTopBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageTopBorder.setImageResource(R.drawable.rich_search_top);
        scrollBase.addView(imageTopBorder);

        imageBottomBorder = new ImageView(this);
        imageBottomBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageBottomBorder.setImageResource(R.drawable.rich_search_bottom);
        scrollBase.addView(imageBottomBorder);

        imageLeftBorder = new ImageView(this);
        imageLeftBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLeftBorder.setImageResource(R.drawable.rich_search_left);
        scrollBase.addView(imageLeftBorder);

        imageRightBorder = new ImageView(this);
        imageRightBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRightBorder.setImageResource(R.drawable.rich_search_right);
        scrollBase.addView(imageRightBorder);

        imageTopLeftBorder = new ImageView(this);
        imageTopLeftBorder.setImageResource(R.drawable.rich_search_top_left);
        scrollBase.addView(imageTopLeftBorder);

        imageTopRightBorder = new ImageView(this);
        imageTopRightBorder.setImageResource(R.drawable.rich_search_top_right);
        scrollBase.addView(imageTopRightBorder);

        imageBottomLeftBorder = new ImageView(this);
        imageBottomLeftBorder.setImageResource(R.drawable.rich_search_bottom_left);
        scrollBase.addView(imageBottomLeftBorder);

        imageBottomRightBorder = new ImageView(this);
        imageBottomRightBorder.setImageResource(R.drawable.rich_search_right_bottom);
        scrollBase.addView(imageBottomRightBorder);


        totalItemsView.clear();
        if (trim.equals("")) {
            hideAllSearchBorders();


            // Cards are stacked at cardHeight plus stepheight each; for example, 3 cards with
            // cardHeight 142 and stepheight 20 give 3 * 142 + 3 * 20 = 486 pixels.
            listLayout.getLayoutParams().height = (jsonArrayTotalItems.length() * cardHeight) + jsonArrayTotalItems.length() * stepheight;

            for (int i = 0; i < jsonArrayTotalItems.length(); i++) {
                try {
                    final JSONObject jsonObject = jsonArrayTotalItems.getJSONObject(i);
                    AbsoluteLayout itemView = getItemView(this, listLayout, i, stepheight, jsonObject);

                    // Outside edit mode a card opens the item screen for that card's id within the
                    // current menu.
                    if (appMode != BluxSplashActivity.EDIT) {
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Intent i = new Intent(BluxListActivity.this, BluxItemActivity.class);
                                    i.putExtra("listId", menuId);
                                    i.putExtra("itemId", jsonObject.getString("id"));
                                    i.putExtra("appId", appId);
                                    if (appMode == BluxSplashActivity.RELEASE)
                                        i.putExtra("release", "release");
                                    // The item screen gets the same storage path and the release
                                    // flag, so it runs in the same mode.
                                    i.putExtra("path", getIntent().getExtras().getString("path"));

                                    startActivity(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }


                    totalItemsView.add(itemView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {

            // A JSON error inside buildSearchView ends the search drawing early, leaving the rows
            // built so far.
            try {
                showAllSearchBorders();
                buildSearchView(trim);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Leave room so the last items are not hidden under the banner
        if (hasTapsell) {
            // The added height equals the distance from the banner's layout Y to the panel bottom.
            ViewGroup.LayoutParams params = listLayout.getLayoutParams();
            params.height += panelHeight - bannerMain.getY();
        }

        // Removing and re-adding the banner and its overlay moves them to the end of viewRoot's
        // children, so they draw above the freshly built list.
        viewRoot.removeView(bannerMain);
        viewRoot.addView(bannerMain);

        viewRoot.removeView(bannerMainClick);
        viewRoot.addView(bannerMainClick);

    }

    /**
     * Scans every text and link element of every card for the search text, expands each match into
     * rows through SearchItem.getStringParts, draws one row per match and frames the rows with the
     * eight border images.
     */
    public void buildSearchView(String trim) throws JSONException {

        // The array holds one entry, the whole trimmed text, so a query with spaces is matched as
        // a single phrase.
        String[] searchWords = new String[1];

        for (int i = 0; i < 1; i++) {
            searchWords[i] = trim;
        }

        // Each row is 84 units tall and 481 units wide.
        int hightItem = (int) ScreenController.getPanelHeightInRelation(panelHeight, 84);
        int widthItem = (int) ScreenController.getPanelHeightInRelation(panelHeight, 481);


        ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();
        // Every card needs a "content" array and every element a "type". Text elements need
        // "content" and "id", link elements need "title" and "id", and a missing key throws out to
        // updateList's catch.
        for (int i = 0; i < jsonArrayTotalItems.length(); i++) {
            JSONObject jsonObject = jsonArrayTotalItems.getJSONObject(i);

            JSONArray content = jsonObject.getJSONArray("content");
            for (int g = 0; g < content.length(); g++) {

                JSONObject elementItemJson = content.getJSONObject(g);
                String elementType = elementItemJson.getString("type");
                if (elementType.equals("text")) {
                    if (hasTextContainOneOfArray(searchWords, elementItemJson.getString("content"))) {
                        SearchItem searchItem = new SearchItem(this, jsonObject.getString("id"), elementItemJson, elementItemJson.getString("content"), widthItem, hightItem, elementItemJson.getString("id"));
                        searchItems.add(searchItem);
                    }
                }
                if (elementType.equals("link")) {
                    if (hasTextContainOneOfArray(searchWords, elementItemJson.getString("title"))) {
                        SearchItem searchItem = new SearchItem(this, jsonObject.getString("id"), elementItemJson, elementItemJson.getString("title"), widthItem, hightItem, elementItemJson.getString("id"));
                        searchItems.add(searchItem);
                    }
                }
            }
        }


        // One matching element can yield several rows, since each row comes from getStringParts.
        ArrayList<SearchItem> searchRows = new ArrayList<SearchItem>();
        for (int i = 0; i < searchItems.size(); i++) {
            searchRows.addAll(searchItems.get(i).getStringParts(searchWords));
        }


        // For example, 3 rows of 84 pixels with 20 units equal to 20 pixels make the list 3 * 84 +
        // 20 = 272 pixels tall.
        listLayout.getLayoutParams().height = (int) ((searchRows.size() * hightItem) + ScreenController.getPanelHeightInRelation(panelHeight, 20));


        // If no row is drawn, x and totalHeight stay -1, and the frame is hidden after the loop.
        float x = -1;
        float totalHeight = -1;

        for (int i = 0; i < searchRows.size(); i++) {

            AbsoluteLayout searchItemView = new AbsoluteLayout(this);
            searchItemView.setBackgroundColor(Color.parseColor("#f8f8f8"));


            listLayout.addView(searchItemView);
            searchItemView.getLayoutParams().width = widthItem;
            searchItemView.getLayoutParams().height = hightItem;
            searchItemView.setX(listLayout.getLayoutParams().width / 2 - searchItemView.getLayoutParams().width / 2);
            // Rows are stacked with no gap, row i starting at i times the row height.
            searchItemView.setY(searchItemView.getLayoutParams().height * i);

            // All rows share one X, and only the last row sets totalHeight, so the frame below
            // spans from the top of the first row to the bottom of the last.
            x = searchItemView.getX();
            if (i == searchRows.size() - 1)
                totalHeight = searchItemView.getY() + searchItemView.getLayoutParams().height;


            final JSONObject searchItemJsonElement = searchRows.get(i).getJsonObjectElement();

            final SearchItem currentSearchItem = searchRows.get(i);
            String type = searchItemJsonElement.getString("type");

            // Adds the row's highlighted text view to searchItemView.
            getSearchText(panelHeight, this, type, searchItemJsonElement, currentSearchItem, searchItemView, widthItem, hightItem);


            // A 7 by 12 unit arrow 25 units from the row's left edge, centred vertically.
            ImageView searchLeftArrow = new ImageView(this);
            searchLeftArrow.setImageResource(R.drawable.search_arrow);
            searchItemView.addView(searchLeftArrow);
            searchLeftArrow.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 7);
            searchLeftArrow.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 12);
            searchLeftArrow.setX(ScreenController.getPanelHeightInRelation(panelHeight, 25));
            searchLeftArrow.setY(searchItemView.getLayoutParams().height / 2 - searchLeftArrow.getLayoutParams().height / 2);

            AbsoluteLayout dividerLine = new AbsoluteLayout(this);
            dividerLine.setBackgroundColor(Color.parseColor("#e1e1e2"));
            searchItemView.addView(dividerLine);
            dividerLine.getLayoutParams().width = searchItemView.getLayoutParams().width;
            // A 2-pixel divider along the bottom of each row.
            dividerLine.getLayoutParams().height = 2;
            dividerLine.setX(0);
            dividerLine.setY(searchItemView.getLayoutParams().height - dividerLine.getLayoutParams().height);


            // Opens the item screen for the row's card and passes the search words, every match on
            // that card and which match was tapped.
            searchItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(BluxListActivity.this, BluxItemActivity.class);
                    i.putExtra("listId", menuId);
                    i.putExtra("itemId", currentSearchItem.getCardId());
                    i.putExtra("appId", appId);

                    JSONArray searchWordsJsonArray = new JSONArray();

                    for (int j = 0; j < searchWords.length; j++) {
                        searchWordsJsonArray.put(searchWords[j]);
                    }

                    i.putExtra("searchWords", searchWordsJsonArray.toString());

                    // All matches on the same card, so the item page can highlight them
                    JSONArray thisPageSearchResults = new JSONArray();

                    // Rows are matched by card id, so the list sent on holds only matches from the
                    // tapped row's card.
                    for (int k = 0; k < searchRows.size(); k++) {
                        SearchItem nowSearchItem = searchRows.get(k);
                        if (nowSearchItem.getCardId().equals(currentSearchItem.getCardId())) {
                            JSONObject searchItemInfo = new JSONObject();
                            try {

                                searchItemInfo.put("searchElementId", nowSearchItem.getElementId());
                                searchItemInfo.put("searchFoundWord", nowSearchItem.getWordThatFinded());
                                searchItemInfo.put("searchIndex", nowSearchItem.getIndexOfFindAbsolute());

                                thisPageSearchResults.put(searchItemInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    i.putExtra("searchItems", thisPageSearchResults.toString());

                    // The tapped match is identified by element id and absolute index.
                    i.putExtra("selectedSearchElementId", currentSearchItem.getElementId());
                    i.putExtra("selectedSearchIndex", currentSearchItem.getIndexOfFindAbsolute());

                    if (appMode == BluxSplashActivity.RELEASE)
                        i.putExtra("release", "release");
                    i.putExtra("path", getIntent().getExtras().getString("path"));

                    startActivity(i);
                }
            });

        }
        if (searchRows.isEmpty()) hideAllSearchBorders();


        // Builds the frame from 5-unit pieces: with x = 10, widthItem 481 and 5 units equal to 5
        // pixels, the top strip starts at 15 and is 471 wide, and the right strip and right
        // corners start at 10 + 481 - 5 = 486.
        imageTopBorder.getLayoutParams().width = widthItem - (int) ScreenController.getPanelHeightInRelation(panelHeight, 5) * 2;
        imageTopBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageTopBorder.setX((int) ScreenController.getPanelHeightInRelation(panelHeight, 5) + x);
        imageTopBorder.setY(listLayout.getY());

        imageBottomBorder.getLayoutParams().width = widthItem - (int) ScreenController.getPanelHeightInRelation(panelHeight, 5) * 2;
        imageBottomBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageBottomBorder.setX((int) ScreenController.getPanelHeightInRelation(panelHeight, 5) + x);
        // The bottom strip and bottom corners sit inside the last row, their bottom edge at
        // totalHeight.
        imageBottomBorder.setY(listLayout.getY() + totalHeight - imageBottomBorder.getLayoutParams().height);

        imageLeftBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        // The side strips fill the height between the top and bottom strips: totalHeight minus 10
        // units.
        imageLeftBorder.getLayoutParams().height = (int) (totalHeight - imageTopBorder.getLayoutParams().height - imageBottomBorder.getLayoutParams().height);
        imageLeftBorder.setX(x);
        imageLeftBorder.setY(listLayout.getY() + imageTopBorder.getLayoutParams().height);


        imageRightBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageRightBorder.getLayoutParams().height = (int) (totalHeight - imageTopBorder.getLayoutParams().height - imageBottomBorder.getLayoutParams().height);
        imageRightBorder.setX(widthItem + x - imageRightBorder.getLayoutParams().width);
        imageRightBorder.setY(listLayout.getY() + imageTopBorder.getLayoutParams().height);


        imageTopLeftBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageTopLeftBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageTopLeftBorder.setX(x);
        imageTopLeftBorder.setY(listLayout.getY());


        imageTopRightBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageTopRightBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageTopRightBorder.setX(widthItem + x - imageTopRightBorder.getLayoutParams().width);
        imageTopRightBorder.setY(listLayout.getY());

        imageBottomLeftBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageBottomLeftBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageBottomLeftBorder.setX(x);
        imageBottomLeftBorder.setY(listLayout.getY() + totalHeight - imageBottomLeftBorder.getLayoutParams().height);

        imageBottomRightBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageBottomRightBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
        imageBottomRightBorder.setX(widthItem + x - imageBottomRightBorder.getLayoutParams().width);
        imageBottomRightBorder.setY(listLayout.getY() + totalHeight - imageBottomRightBorder.getLayoutParams().height);

    }

    /**
     * Builds the text view for one search row, styled by element type and size with the matched
     * word highlighted, adds it to the row and returns it.
     */
    public static TextView getSearchText(int panelHeight, Activity activity, String type, JSONObject searchItemJsonElement, SearchItem currentSearchItem, AbsoluteLayout searchItemView, int width, int height) throws JSONException {
        TextView searchTextView = new TextView(activity);

        boolean shouldChangeColor = false;
        if (type.equals("text")) {
            // Text elements must have "size". Small text gets two grey lines and a recoloured
            // match; medium and large text get one dark line; any other size keeps the TextView
            // defaults.
            String sizeItem = searchItemJsonElement.getString("size");
            if (sizeItem.equals("small")) {
                shouldChangeColor = true;
                searchTextView.setMaxLines(2);
                searchTextView.setTextColor(Color.parseColor("#9599a6"));
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 21));
            }

            if (sizeItem.equals("medium") || sizeItem.equals("large")) {
                shouldChangeColor = false;
                searchTextView.setSingleLine();
                searchTextView.setTextColor(Color.parseColor("#423f45"));
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 25));
            }
        }


        // Links are styled like medium text, with no recolouring of the match.
        if (type.equals("link")) {
            searchTextView.setSingleLine();
            searchTextView.setTextColor(Color.parseColor("#423f45"));
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 25));
        }


        SpannableStringBuilder sb = new SpannableStringBuilder(currentSearchItem.getContaingText());


        // Bold the matched word inside the shown text
        TypefaceSpan boldSpan = new CustomTypefaceSpan("", LoadFonts.sansBold);
        try {
            // The span uses the index within the shown text, not the absolute index sent to the
            // item screen. An out-of-range span throws and is caught, leaving the text without
            // highlight.
            sb.setSpan(boldSpan, currentSearchItem.getIndexOfFind(), (currentSearchItem.getIndexOfFind() + currentSearchItem.getWordThatFinded().length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (shouldChangeColor) {
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#6a6e78")), currentSearchItem.getIndexOfFind(), (currentSearchItem.getIndexOfFind() + currentSearchItem.getWordThatFinded().length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchTextView.setEllipsize(TextUtils.TruncateAt.END);
        searchTextView.setText(sb);
        searchTextView.setTypeface(LoadFonts.sansReg);

        searchTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        searchItemView.addView(searchTextView);
        // The text is 366 units wide and 6 units shorter than the row; its right edge sits 43
        // units from the row's right edge, leaving the left side for the arrow.
        searchTextView.getLayoutParams().height = (int) (height - ScreenController.getPanelHeightInRelation(panelHeight, 3) * 2);
        searchTextView.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 366);
        searchTextView.measure(View.MeasureSpec.makeMeasureSpec(searchTextView.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);

        searchTextView.setY(height / 2 - searchTextView.getLayoutParams().height / 2);
        searchTextView.setX(width - ScreenController.getPanelHeightInRelation(panelHeight, 43) - searchTextView.getLayoutParams().width);
        return searchTextView;
    }

    /**
     * Plain case-sensitive substring test; returns false for an empty word array and true for an
     * empty word.
     */
    public boolean hasTextContainOneOfArray(String[] searchWords, String content) {
        for (int i = 0; i < searchWords.length; i++) {
            if (content.contains(searchWords[i]))
                return true;
        }
        return false;
    }

    /**
     * A new GetItemView is made for each card. The result is null when it throws a JSONException,
     * because the catch only logs.
     */
    public AbsoluteLayout getItemView(BluxListActivity bluxListActivity, AbsoluteLayout listLayout, final int index, int stepheight, final JSONObject jsonObject) {
        GetItemView getItemView = new GetItemView(bluxListActivity, listLayout, panelWidth, panelHeight, false);
        AbsoluteLayout itemView = null;
        try {
            itemView = getItemView.getItemView(isOnline, index, jsonObject, stepheight, appMode, dataRegister, path);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return itemView;
    }


    /**
     * Stops the spinner callbacks so no tick touches views after destruction, then drops the
     * images of the collected views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rotateHandler.removeCallbacks(rotateRunnable);


        for (int i = 0; i < imageViews.size(); i++) {
            ImageView imageView = imageViews.get(i);
            imageView.setImageDrawable(null);

        }

    }

    /**
     * Loads card data into jsonArrayTotalItems without redrawing; callers redraw afterwards,
     * through updateList directly or by clearing the search field.
     */
    private void updateListByJson(String data) {
        try {
            listItemObjects.clear();

            try {
                // A null menuIdObject throws here and is caught, leaving the title unchanged.
                pageTitle.setText(menuIdObject.getTitle());
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONArray jsonArray = new JSONArray(data);
            boolean isOld = false;

            // Items without a "content" array use the old format and are converted
            for (int i = 0; i < jsonArray.length(); i++) {
                // The check stops at the first item without a "content" array, and then the whole
                // array is converted, not just that item.
                try {
                    JSONObject getItemJsonObject = jsonArray.getJSONObject(i);
                    JSONArray content = getItemJsonObject.getJSONArray("content");

                } catch (Exception e) {
                    isOld = true;
                    e.printStackTrace();
                    break;
                }

            }


            if (!isOld) {
                jsonArrayTotalItems = jsonArray;
            } else {
                jsonArrayTotalItems = convertOldJsonToNew(jsonArray);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Objects without "id" are dropped: 3 old items with one lacking an id give 2 new cards.
     */
    public static JSONArray convertOldJsonToNew(JSONArray jsonArray) throws JSONException {
        JSONArray newJsonArray = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.has("id"))
                newJsonArray.put(converOldJsobObjectToNew(jsonObject));
        }

        return newJsonArray;
    }

    /**
     * Turns an old card with title, image and desc into a new card with four elements: a large
     * centred title, a line, an image and a small right-aligned description.
     */
    public static JSONObject converOldJsobObjectToNew(JSONObject jsonObject) {
        JSONObject newItemJsonObject = new JSONObject();
        try {

            newItemJsonObject.put("id", jsonObject.getString("id"));

            JSONArray contentJson = new JSONArray();

            JSONObject titleJson = new JSONObject();
            // Element ids are fixed strings, so every converted card uses the same four element
            // ids; search results tell matches apart by card id together with element id.
            titleJson.put("id", "476456");
            titleJson.put("type", "text");
            titleJson.put("align", "middle");
            titleJson.put("content", jsonObject.getString("title"));
            titleJson.put("size", "large");
            contentJson.put(titleJson);

            JSONObject lineJson = new JSONObject();
            lineJson.put("id", "12344");
            lineJson.put("type", "line");
            contentJson.put(lineJson);

            JSONObject imageJson = new JSONObject();
            imageJson.put("id", "768");
            imageJson.put("type", "image");
            imageJson.put("path", jsonObject.getString("image"));
            contentJson.put(imageJson);

            JSONObject descJson = new JSONObject();
            descJson.put("id", "678");
            descJson.put("type", "text");
            descJson.put("align", "right");
            descJson.put("content", jsonObject.getString("desc"));
            descJson.put("size", "small");
            contentJson.put(descJson);

            newItemJsonObject.put("content", contentJson);


        } catch (JSONException e) {
            e.printStackTrace();
            newItemJsonObject = null;
        }

        return newItemJsonObject;
    }

    /**
     * Handles the two chooser screens: 648 switches the menu and 5334 replaces the current cards.
     * Other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // An OK result is expected to carry a "data" extra with the chosen menu or card list.
            String resultData = data.getExtras().getString("data");

            if (requestCode == 648) {
                try {
                    JSONObject menuJsonObject = new JSONObject(resultData);
                    // menuIdObject is replaced before its fields are read, so a parse failure
                    // leaves a partly filled object behind.
                    menuIdObject = new MenuItemObject();
                    menuIdObject.setTitle(menuJsonObject.getString("title"));
                    menuIdObject.setId(menuJsonObject.getString("id"));
                    menuIdObject.setImageData(menuJsonObject.getString("image"));
                    menuIdObject.setOnline(menuJsonObject.getBoolean("online"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                menuId = menuIdObject.getId();

                // The chooser may also return the full menu list and the online app id, which
                // override the stored values.
                String menusExtra = data.getExtras().getString("menus");
                if (menusExtra != null) {
                    try {
                        allMenuItems = new JSONArray(menusExtra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                String appOnlineIdExtra = data.getExtras().getString("appOnlineId");
                if (appOnlineIdExtra != null) {
                    appOnlineId = appOnlineIdExtra;
                }


                // Changing the menu always resets listOnlineId. An online menu is fetched; an
                // offline one is read from storage by its id, with an empty array when nothing is
                // stored.
                isOnline = menuIdObject.isOnline();
                listOnlineId = null;
                if (menuIdObject.isOnline()) {
                    showLoading();
                    requestGetLists(menuId);
                } else {
                    hideLoading();
                    String thisIdData = dataRegister.giveItToMe(menuId);
                    if (thisIdData != null) {
                        updateListByJson(thisIdData);
                    } else {
                        updateListByJson(new JSONArray().toString());
                    }
                }
                // Clearing the search text passes through the watcher, which calls updateList and
                // draws the new cards.
                searchField.setText("");

            }

            if (requestCode == 5334) {
                try {
                    // The new cards are set before the search field is cleared, so the redraw
                    // triggered by setText shows them.
                    jsonArrayTotalItems = new JSONArray(resultData);
                    searchField.setText("");


                    // Online menus keep only the server list id returned by the chooser; offline
                    // menus store the card JSON under menuId.
                    if (menuIdObject.isOnline()) {
                        listOnlineId = data.getExtras().getString("listOnlineId");
                    } else {
                        dataRegister.storeItForMe(menuId, resultData);
                    }


                    // Every image path and every video "thumb_big" in the new cards is handed to
                    // BitmapUtils.storeItInImages. A card without "content" throws and ends the
                    // loop at the catch.
                    for (int i = 0; i < jsonArrayTotalItems.length(); i++) {
                        JSONObject card = jsonArrayTotalItems.getJSONObject(i);
                        JSONArray cardContentJson = card.getJSONArray("content");
                        for (int j = 0; j < cardContentJson.length(); j++) {
                            JSONObject currentItem = cardContentJson.getJSONObject(j);
                            String type = currentItem.getString("type");
                            if (type.equals("image")) {
                                String imagePath = currentItem.getString("path");
                                BitmapUtils.storeItInImages(this, dataRegister, imagePath, path);
                            }

                            if (type.equals("video")) {
                                if (currentItem.has("thumb_big")) {
                                    String imagePath = currentItem.getString("thumb_big");
                                    BitmapUtils.storeItInImages(this, dataRegister, imagePath, path);
                                }
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Asks the server for the app's menus; on success it takes the first menu and goes on to
     * requestGetLists.
     */
    private void requestGetMenus(String appOnlineId) {
        HashMap<String, String> params = new HashMap<String, String>();

        // The parameter names are built at run time by the Bab, Aab, Baa, Aba and Aaa call chain
        // from fixed strings. The values are the online app id (a null id is sent as the text
        // "null"), the device code, the version code and the value of Abb.a().
        params.put((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PUVZX1t/SmBhPg==")))))), (appOnlineId + ""));
        params.put((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(this));
        params.put((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(this) + "");
        params.put((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PT1eOmk+")))))), Abb.a());

        new RequestServer.ServerConnectAsync((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PUVJUGl/PcKBazk9X2JWWmBiUEHCgWt8Xk9sUl51anjCgHVqWEHCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {

            @Override
            public void onResult(String result) {
                // Loading is hidden before the status is checked, so any status other than SUCCESS
                // or ERROR just shows the current list.
                BluxListActivity.this.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("SUCCESS")) {

                        // Only the first menu is used
                        JSONArray jsonArray = jsonObject.getJSONArray((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PUVVYGx9Xl9qPg==")))))));
                        // With an empty menu array, menuId and menuIdObject keep their earlier
                        // values and requestGetLists is still called.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject menuJson = jsonArray.getJSONObject(i);

                            menuId = menuJson.getString("id");
                            menuIdObject = new MenuItemObject();
                            menuIdObject.setTitle(menuJson.getString("title"));
                            menuIdObject.setId(menuJson.getString("id"));
                            menuIdObject.setImageData(menuJson.getString("image"));
                            menuIdObject.setOnline(menuJson.getBoolean("online"));

                            break;
                        }
                        // The second request starts without showing the loading view again.
                        requestGetLists(menuId);
                    }

                    if (status.equals("ERROR")) {

                        showLoadError(jsonObject.getString("msg"), jsonObject.getString("code"));
                        return;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    // BLA-12 marks a reply that could not be parsed or lacked a field; BLA-13
                    // marks a failed request.
                    showLoadError("خطا در دریافت اطلاعات", "BLA-12");

                    return;
                }


            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();

                showLoadError("خطا در دریافت اطلاعات", "BLA-13");

                return;

            }
        }).execute();

    }

    /**
     * Fetches the card list of one menu. On success it loads the cards, records the server list id
     * and clears the search field to redraw.
     */
    private void requestGetLists(String menuId) {

        HashMap<String, String> params = new HashMap<String, String>();
        // The first parameter carries the menu id, and the other three match those in
        // requestGetMenus.
        params.put((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PXN0XWx9Xl9qPg==")))))), menuId);
        params.put((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(this));
        params.put((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(this) + "");
        params.put((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PT1eOmk+")))))), Abb.a());

        new RequestServer.ServerConnectAsync((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PUVJUGl/PcKBazhWYGlVWmBiUEHCgWt8Xk9sUl51anjCgHVqWEHCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                BluxListActivity.this.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("SUCCESS")) {
                        BluxListActivity.this.hideLoading();

                        JSONArray menuListsJsonArray = jsonObject.getJSONArray((new Bab()).ab((new Aaa()).aa((new Aba()).teat((new Baa()).rp4((new Aab()).aa((new Bab()).ab("PUVFSWzCgnRPaj4=")))))));
                        // An empty id is stored as null, so the sub-list chooser gets null for a
                        // list not yet created on the server.
                        listOnlineId = jsonObject.getString("id");
                        if (listOnlineId.isEmpty()) {
                            listOnlineId = null;
                        }


                        // Old-format cards from the server are converted in updateListByJson just
                        // like stored ones.
                        updateListByJson(menuListsJsonArray.toString());
                        try {
                            searchField.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (status.equals("ERROR")) {
                        showLoadError(jsonObject.getString("msg"), jsonObject.getString("code"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    BluxListActivity.this.showLoadError("خطا در دریافت اطلاعات", "BLA-12");
                    return;
                }


            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();

                showLoadError("خطا در دریافت اطلاعات", "BLA-13");
                return;

            }
        }).execute();


    }

    /**
     * Recomputes the title and icon tint from the stored header colour through
     * DisplayUtils.calcForgroundColor.
     */
    public void updateColors() {
        int calColor = DisplayUtils.calcForgroundColor(storedSplashColor);
        pageTitle.setTextColor(calColor);
        menuImage.setColorFilter(calColor);
    }
}
