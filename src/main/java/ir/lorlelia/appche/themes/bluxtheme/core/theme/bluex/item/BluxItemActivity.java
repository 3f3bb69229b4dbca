/*
 * Shows one content item as a scrollable card of blocks, building its views in code on view_root
 * with AbsoluteLayout and explicit coordinates. onCreate picks EDIT, RELEASE or DEMO mode from the
 * intent extras, looks for the item in stored menu data, and either renders it or, when online
 * data is allowed, fetches it through requestGetMenus and then requestGetLists. Rendering runs
 * updateITemView, updateItemByData and addItems, which stack text, line, link, form, image and
 * video blocks in descPlace and size the card frame to their total. With search extras,
 * searchPrepare fills two index-aligned match lists that the header arrows walk, and images that
 * arrive late restack the blocks through updateViewPositions.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.item;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.analysis.BluxAppEvent;
import ir.lorlelia.appche.themes.bluxtheme.core.analysis.BluxUserDataStore;
import ir.lorlelia.appche.themes.bluxtheme.core.app.BluxApplication;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aaa;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aab;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aba;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Abb;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Baa;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Bab;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.BlockData;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.RequestServer;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BitmapReadyListener;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BluxListActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.ChooseSelectSubListComponent;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.CustomTypefaceSpan;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.GetItemView;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.BluxMenuActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.ServerResultListener;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.AnalysisBaseActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.RoundedImageView;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.BitmapUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.CacheReadyListener;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.DisplayUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.UriUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.Urichecker;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ViewUtils;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluxItemActivity extends AnalysisBaseActivity {

    /**
     * Size of the drawing area in pixels, from which most sizes and positions below are derived.
     * EDIT mode takes both from the ScreenController width and height extras; the other modes use
     * the DisplayUtils screen size.
     */
    public int panelHeight;
    public int panelWidth;
    private AbsoluteLayout viewRoot;
    /**
     * Storage path passed as the "path" extra. It names the DataRegister store and prefixes cached
     * image files as path + "images/" + cache name.
     */
    private String path;
    private AbsoluteLayout headerPlace;
    private ScrollView scrollView;
    private ImageView loadingImage;
    private TextView loadingError;
    private AbsoluteLayout scrollRoot;
    private AbsoluteLayout scrollBase;
    private AbsoluteLayout descPlace;
    private ImageView imageTopLeftBorder;
    private ImageView imageTopRightBorder;
    private ImageView imageBottomLeftBorder;
    private ImageView imageBottomRightBorder;
    private ImageView imageTopBorder;
    private ImageView imageBottomBorder;
    private ImageView imageLeftBorder;
    private ImageView imageRightBorder;
    private TextView descTitle;
    private AbsoluteLayout retryPlace;
    /**
     * True only when the stored "adad" value equals "true". It shows the banner and adds room
     * under the card for the banner strip.
     */
    private boolean hasTapsell;
    TapsellBannerView bannerMain;
    AbsoluteLayout bannerMainClick;
    /**
     * Every item that has an id, from every stored menu, in menu order. Items without "content"
     * are converted to the content-based format first. This is the list offered to the item
     * chooser until a chooser result supplies allMenuItems.
     */
    JSONArray itemsJson = new JSONArray();
    /**
     * One {menu, list} object for each stored menu whose own item list exists, built in onCreate
     * alongside itemsJson.
     */
    JSONArray menuToListJson = new JSONArray();
    long appId;
    private long buildTime;
    String listId;
    String itemId;
    /**
     * One of BluxSplashActivity.EDIT, RELEASE or DEMO, chosen once in onCreate. It decides which
     * extras are read, whether analytics and ad events are recorded, whether the page marker
     * shows, whether forms can be sent and where images are loaded from.
     */
    int appMode;
    DataRegister dataRegister;
    /**
     * JSON of the item being shown. It comes from stored data, from the server, from the chooser
     * result, or is a placeholder with id -1 and empty content. updateItemByData reads it on every
     * rebuild.
     */
    JSONObject itemIdObject;
    String thisItemJsonData;
    private String appOnlineId;
    /**
     * Set only when the item was not found locally and hasOnline is true. It makes images and
     * video thumbnails load straight from their URLs instead of from bundled assets or caches.
     */
    private boolean isOnline;
    /**
     * True only when the stored "hasOnline" value is exactly "true"; a null value or any other
     * text leaves it false.
     */
    private boolean hasOnline;
    String itemsJsonString;
    private RoundedImageView menuImage;
    private TextView pageTitle;
    private AbsoluteLayout splashImageBorder;
    private AbsoluteLayout splashBackgroundColor;
    private AbsoluteLayout splashBackgroundHover;
    private ImageView splashBackgroundImage;
    private String storedSplashImage;
    private String storedSplashText;
    private String storedSplashColor;
    private TextView successTitleTextView;
    private TextView successDescTextView;
    private TextView failTitleTextView;
    private TextView failDescTextView;
    private AbsoluteLayout successFormDialog;
    private AbsoluteLayout failFormDialog;
    /* search related data */
    String[] searchWords;
    /**
     * Search hits from the extras. Each entry carries searchElementId (the block id), searchIndex
     * (the start character) and searchFoundWord.
     */
    JSONArray jsonArraySearchItems;
    /**
     * Scroll Y for each match, in the same order and at the same index as
     * searchSpanItemsArrayList. The arrow handlers rely on the two lists staying aligned.
     */
    ArrayList<Integer> searchYPlaces = new ArrayList<>();
    ArrayList<SearchSpanItems> searchSpanItemsArrayList = new ArrayList<>();
    /**
     * Block id of the hit the user picked. When it is null, no search controls are built and text
     * justification is allowed.
     */
    String selectedSearchElementId;
    int selectedSearchIndex;
    /**
     * Index into searchYPlaces and searchSpanItemsArrayList of the highlighted match. The arrow
     * handlers keep it within 0 to size - 1.
     */
    int showCurrentSearchIndex;
    TextView searchNumber;
    private ImageView topArrowSearch;
    private ImageView downArrowSearch;

    /* menu items data */
    JSONArray allMenuItems;

    TextView itemDesc;
    /**
     * Content blocks of the current item, set by updateItemByData and walked by addItems.
     */
    JSONArray jsonArray;
    Handler rotateHandler = new Handler();

    /* loading */
    Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            // Spins the loading image 6 degrees every 25 ms, which is 240 degrees a second or one
            // full turn in 1.5 s. It reschedules itself only while the image is VISIBLE, so
            // hideLoading and showLoadError stop it on the next tick.
            loadingImage.setRotation(loadingImage.getRotation() + 6);
            if (loadingImage.getVisibility() == View.VISIBLE) {
                rotateHandler.postDelayed(rotateRunnable, 25);
            }
        }
    };

    /**
     * Builds the whole screen in a fixed order: extras and mode, header, search controls, title,
     * stored-data lookup, scroll area, loading and retry views, banner, and finally the choice
     * between rendering and fetching. The views created here are fields reused by every later
     * rebuild, so they must exist before updateITemView or the server callbacks run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluex);
         /* handle fonts */
        LoadFonts.loadFont(this);
        /* data */
        path = getIntent().getExtras().getString("path");
        // The intent must carry extras, and "path" is read in every mode. DataRegister is built on
        // that path.
        dataRegister = new DataRegister(this, getIntent().getExtras().getString("path"));
        // appOnlineId is sent with the menus request and passed to the chooser. onActivityResult
        // can replace it.
        appOnlineId = dataRegister.giveItToMe("appOnlineId");
        /* search */
        if (getIntent().hasExtra("searchWords")) {
            // Search extras arrive as JSON text. A parse failure skips the remaining reads and
            // leaves selectedSearchElementId null, so no search UI is built.
            try {
                JSONArray searchWordsJsonArray = new JSONArray(getIntent().getExtras().getString("searchWords"));
                searchWords = new String[searchWordsJsonArray.length()];
                for (int i = 0; i < searchWords.length; i++) {
                    searchWords[i] = searchWordsJsonArray.getString(i);
                }
                jsonArraySearchItems = new JSONArray(getIntent().getExtras().getString("searchItems"));
                // selectedSearchIndex is a character offset in the chosen block's text.
                // searchPrepare compares it with each entry's searchIndex.
                selectedSearchIndex = getIntent().getExtras().getInt("selectedSearchIndex");
                selectedSearchElementId = getIntent().getExtras().getString("selectedSearchElementId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /* search end */
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ScreenController.widthKey)) {
            // A width extra means EDIT, and the panel takes whatever size the caller gives.
            // Otherwise a "release" key means RELEASE and anything else DEMO, both using the full
            // screen.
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
        // appId and buildTime are read in EDIT and DEMO only. buildTime is forwarded to the
        // chooser.
        if (appMode != BluxSplashActivity.RELEASE) {
            appId = getIntent().getExtras().getLong("appId");
            buildTime = getIntent().getExtras().getLong("buildTime");
        }
        // In EDIT no listId or itemId is read, so the item lookup below falls back to the first
        // stored item.
        if (appMode != BluxSplashActivity.EDIT) {
            listId = getIntent().getExtras().getString("listId");
            itemId = getIntent().getExtras().getString("itemId");
        }
        // In RELEASE an Enter event with menuId and itemId is stored, but only once BlockData has
        // an app database id. The map is an anonymous HashMap subclass filled in its initializer.
        if (appMode == BluxSplashActivity.RELEASE && BlockData.getAppDbId(this) != null) {
            // record in analysis
            new BluxUserDataStore(this).storeEvent(new BluxAppEvent(this, "BluxItem", "Enter", new HashMap<String, String>() {{
                put("menuId", listId);
                put("itemId", itemId);
            }}));
        }
        String hasOnlineDb = dataRegister.giveItToMe("hasOnline");
        hasOnline = false;
        if (hasOnlineDb != null) {
            if (hasOnlineDb.equals("true")) {
                hasOnline = true;
            }
        }
        /* colors */
        storedSplashColor = dataRegister.giveItToMe("splash_color");

        // menu_list_data is a JSON array of menus. Each menu's id is the key of that menu's own
        // stored item list, which is read in the data step below.
        String storedMenuData = dataRegister.giveItToMe("menu_list_data");
        /* splash related data */
        storedSplashImage = dataRegister.giveItToMe("splash_image");
        // view_root from the bluex layout is the parent of the views added below, each placed with
        // explicit X and Y.
        viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        viewRoot.setBackgroundColor(Color.parseColor("#e8e8e8"));
        // panelBase is an empty layer sized to the panel. It is added first, so it sits under
        // every later view.
        AbsoluteLayout panelBase = new AbsoluteLayout(this);
        viewRoot.addView(panelBase);
        panelBase.getLayoutParams().width = panelWidth;
        panelBase.getLayoutParams().height = panelHeight;
        panelBase.setX(0);
        panelBase.setY(0);
        /* headerPlace */

        headerPlace = new AbsoluteLayout(this);
        viewRoot.addView(headerPlace);
        headerPlace.getLayoutParams().width = panelWidth;
        // Header height is the design value 68 converted through
        // ScreenController.getPanelHeightInRelation against panelHeight, like most sizes here.
        headerPlace.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 68);
        headerPlace.setX(0);
        headerPlace.setY(0);
        /* spalsh bg color */
        splashBackgroundColor = new AbsoluteLayout(this);
        // Header layers, bottom to top in add order: splash colour, centre-cropped splash image,
        // translucent overlay, zero-sized image border, menu image. Their colours and images are
        // handed to BluxSplashActivity.updateColors during updateITemView.
        headerPlace.addView(splashBackgroundColor);
        splashBackgroundColor.getLayoutParams().width = panelWidth;
        splashBackgroundColor.getLayoutParams().height = headerPlace.getLayoutParams().height;
        splashBackgroundColor.setX(0);
        splashBackgroundColor.setY(0);
        /* splash bg image */

        splashBackgroundImage = new ImageView(this);
        splashBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerPlace.addView(splashBackgroundImage);
        splashBackgroundImage.getLayoutParams().width = panelWidth;
        splashBackgroundImage.getLayoutParams().height = headerPlace.getLayoutParams().height;
        splashBackgroundImage.setX(0);
        splashBackgroundImage.setY(0);

        /* bg image hover */
        splashBackgroundHover = new AbsoluteLayout(this);
        splashBackgroundHover.setBackgroundColor(Color.parseColor("#80344036"));
        headerPlace.addView(splashBackgroundHover);
        splashBackgroundHover.getLayoutParams().width = panelWidth;
        splashBackgroundHover.getLayoutParams().height = headerPlace.getLayoutParams().height;
        splashBackgroundHover.setX(0);
        splashBackgroundHover.setY(0);
        /* splash image */
        splashImageBorder = new AbsoluteLayout(this);
        headerPlace.addView(splashImageBorder);
        splashImageBorder.getLayoutParams().width = 0;
        splashImageBorder.getLayoutParams().height = 0;
        splashImageBorder.setX(0);
        splashImageBorder.setY(0);
        menuImage = new RoundedImageView(this);
        headerPlace.addView(menuImage);
        // menuImage is a square of design size 32, set 30 units in from the right edge and centred
        // vertically: y = header height / 2 - image height / 2.
        menuImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 32);
        menuImage.getLayoutParams().width = menuImage.getLayoutParams().height;
        menuImage.setX(panelWidth - menuImage.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight, 30));
        menuImage.setY(headerPlace.getLayoutParams().height / 2 - menuImage.getLayoutParams().height / 2);
        // The up and down arrows and the match counter exist only when a search hit was selected.
        // Later uses check topArrowSearch or searchNumber for null first.
        if (selectedSearchElementId != null) {
            topArrowSearch = new ImageView(this);
            topArrowSearch.setImageResource(R.drawable.rich_search_down_up);
            headerPlace.addView(topArrowSearch);
            // Both arrows are 43 units square and centred in the header. The up arrow sits 15
            // units from the left, and the down arrow directly after it.
            topArrowSearch.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 43);
            topArrowSearch.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 43);
            topArrowSearch.setX(ScreenController.getPanelHeightInRelation(panelHeight, 15));
            topArrowSearch.setY(headerPlace.getLayoutParams().height / 2 - topArrowSearch.getLayoutParams().height / 2);

            downArrowSearch = new ImageView(this);
            downArrowSearch.setImageResource(R.drawable.rich_search_down_arrow);
            headerPlace.addView(downArrowSearch);
            downArrowSearch.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 43);
            downArrowSearch.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 43);
            downArrowSearch.setX(topArrowSearch.getX() + topArrowSearch.getLayoutParams().width);
            downArrowSearch.setY(headerPlace.getLayoutParams().height / 2 - downArrowSearch.getLayoutParams().height / 2);

            searchNumber = new TextView(this);
            searchNumber.setSingleLine();
            searchNumber.setGravity(Gravity.TOP | Gravity.RIGHT);
            searchNumber.setTypeface(LoadFonts.sansBoldMain);
            searchNumber.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 19));

            headerPlace.addView(searchNumber);
            // measure(0, 0) uses unspecified specs, giving the counter its natural one-line height
            // so it can be centred before layout.
            searchNumber.measure(0, 0);
            searchNumber.setY(headerPlace.getLayoutParams().height / 2 - searchNumber.getMeasuredHeight() / 2);
            // The counter sits 17 units right of the down arrow. Its width is not fixed, so the
            // title placement below depends on the width measured here.
            searchNumber.setX(downArrowSearch.getX() + downArrowSearch.getLayoutParams().width + ScreenController.getPanelHeightInRelation(panelHeight, 17));
            // Moves to the previous match. It drops the current highlight, steps back with a floor
            // of 0, updates arrow alphas and the counter, scrolls, and highlights the new match.
            // At index 0 a press re-highlights the same match. The view shows a copy of its text
            // made at setText, so setText is called again after each span change.
            topArrowSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchSpanItems searchSpanItems = searchSpanItemsArrayList.get(showCurrentSearchIndex);
                    searchSpanItems.getSpannableStringBuilder().removeSpan(searchSpanItems.getBackgroundColorSpan());
                    searchSpanItems.getTextView().setText(searchSpanItems.getSpannableStringBuilder());

                    showCurrentSearchIndex--;
                    if (showCurrentSearchIndex < 0) {
                        showCurrentSearchIndex = 0;
                    }
                    if (showCurrentSearchIndex == 0) {
                        topArrowSearch.setAlpha(0.5f);
                    } else {
                        topArrowSearch.setAlpha(1f);
                    }
                    if (showCurrentSearchIndex == searchYPlaces.size() - 1) {
                        downArrowSearch.setAlpha(0.5f);
                    } else {
                        downArrowSearch.setAlpha(1f);
                    }
                    // The counter text is index + 1, the word از and the match count; index 1 of 3
                    // matches gives "2 از 3".
                    searchNumber.setText((showCurrentSearchIndex + 1) + " از " + searchYPlaces.size());
                    // searchYPlaces holds a Y that searchPrepare computed from the block's Y and
                    // the height of the text before the match.
                    scrollView.scrollTo(0, searchYPlaces.get(showCurrentSearchIndex));
                    SearchSpanItems searchSpanItemsNew = searchSpanItemsArrayList.get(showCurrentSearchIndex);
                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#d9d9dd"));
                    // The highlight covers foundIndex up to foundIndex + word length, the same
                    // range as the bold span from searchPrepare. The span is stored so the next
                    // arrow press can remove it.
                    searchSpanItemsNew.getSpannableStringBuilder().setSpan(backgroundColorSpan, searchSpanItemsNew.getFoundIndex(), searchSpanItemsNew.getFoundIndex() + searchSpanItemsNew.getFoundedWord().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    searchSpanItemsNew.setBackgroundColorSpan(backgroundColorSpan);
                    searchSpanItemsNew.getTextView().setText(searchSpanItemsNew.getSpannableStringBuilder());
                }
            });

            // Mirror of the up handler. It steps forward and stops at the last index, so pressing
            // on the last match re-highlights it. An alpha of 0.5 marks an arrow that cannot move
            // further.
            downArrowSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchSpanItems searchSpanItems = searchSpanItemsArrayList.get(showCurrentSearchIndex);
                    searchSpanItems.getSpannableStringBuilder().removeSpan(searchSpanItems.getBackgroundColorSpan());
                    searchSpanItems.getTextView().setText(searchSpanItems.getSpannableStringBuilder());

                    showCurrentSearchIndex++;
                    if (showCurrentSearchIndex >= searchYPlaces.size()) {
                        showCurrentSearchIndex = searchYPlaces.size() - 1;
                    }
                    if (showCurrentSearchIndex == 0) {
                        topArrowSearch.setAlpha(0.5f);
                    } else {
                        topArrowSearch.setAlpha(1f);
                    }
                    if (showCurrentSearchIndex == searchYPlaces.size() - 1) {
                        downArrowSearch.setAlpha(0.5f);
                    } else {
                        downArrowSearch.setAlpha(1f);
                    }
                    searchNumber.setText((showCurrentSearchIndex + 1) + " از " + searchYPlaces.size());
                    scrollView.scrollTo(0, searchYPlaces.get(showCurrentSearchIndex));
                    SearchSpanItems searchSpanItemsNew = searchSpanItemsArrayList.get(showCurrentSearchIndex);
                    BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#d9d9dd"));
                    searchSpanItemsNew.getSpannableStringBuilder().setSpan(backgroundColorSpan, searchSpanItemsNew.getFoundIndex(), searchSpanItemsNew.getFoundIndex() + searchSpanItemsNew.getFoundedWord().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    searchSpanItemsNew.setBackgroundColorSpan(backgroundColorSpan);
                    searchSpanItemsNew.getTextView().setText(searchSpanItemsNew.getSpannableStringBuilder());
                }
            });
        }

        /* page title */
        storedSplashText = dataRegister.giveItToMe("splash_text");
        // The title first shows the stored splash text. addItems then replaces it with "..." and
        // later with the first text or link block.
        pageTitle = new TextView(this);
        pageTitle.setTextColor(Color.WHITE);
        pageTitle.setText(storedSplashText);
        pageTitle.setGravity(Gravity.TOP | Gravity.RIGHT);
        pageTitle.setSingleLine();
        pageTitle.setEllipsize(TextUtils.TruncateAt.END);
        pageTitle.setTypeface(LoadFonts.sansReg);
        pageTitle.setTextSize(COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        headerPlace.addView(pageTitle);
        pageTitle.measure(0, 0);
        pageTitle.getLayoutParams().height = headerPlace.getLayoutParams().height;
        pageTitle.setY(headerPlace.getLayoutParams().height / 2 - pageTitle.getMeasuredHeight() / 2);
        // With search controls, the title fills the gap from 80 units past the counter to 20 units
        // before the menu image. Without them it starts 20 units from the left, and its width of
        // menuImage X minus 40 units ends it 20 units before the image.
        if (searchNumber != null) {
            pageTitle.setX(searchNumber.getX() + searchNumber.getMeasuredWidth() + ScreenController.getPanelHeightInRelation(panelHeight, 80));
            pageTitle.getLayoutParams().width = (int) (menuImage.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 20) - pageTitle.getX());
        } else {
            pageTitle.getLayoutParams().width = (int) (menuImage.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 40));
            pageTitle.setX(ScreenController.getPanelHeightInRelation(panelHeight, 20));
        }
        /* data handle */
        try {
            // Walks every stored menu and its stored item list. Items without an id are skipped.
            // Items without "content" are converted for itemsJson and newSubListJson, but
            // itemIdObject keeps the raw object and updateItemByData converts it later. A JSON
            // error stops the walk, keeping what was collected so far and leaving itemsJsonString
            // null.
            JSONArray jsonArray = new JSONArray(storedMenuData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String menuId = jsonObject.getString("id");
                String thisIdData = dataRegister.giveItToMe(menuId);
                if (thisIdData != null) {
                    JSONArray subListJson = new JSONArray(thisIdData);
                    // newSubListJson starts empty; the loop below adds each entry that has an id.
                    JSONArray newSubListJson = new JSONArray();
                    for (int j = 0; j < subListJson.length(); j++) {
                        JSONObject subItemJson = subListJson.getJSONObject(j);
                        if (subItemJson.has("id")) {
                            if (!subItemJson.has("content")) {
                                newSubListJson.put(BluxListActivity.converOldJsobObjectToNew(subItemJson));
                                itemsJson.put(BluxListActivity.converOldJsobObjectToNew(subItemJson));
                            } else {
                                newSubListJson.put(subItemJson);
                                itemsJson.put(subItemJson);
                            }

                            // With no itemId, the first item with an id sets it, and later items
                            // then only match against that id, so the first item wins. With an
                            // itemId given, the last item across all menus whose id matches is
                            // kept.
                            if (itemId != null) {
                                if (subItemJson.getString("id").equals(itemId)) {
                                    itemIdObject = subItemJson;
                                }
                            } else {
                                itemId = subItemJson.getString("id");
                                itemIdObject = subItemJson;
                            }
                        }
                    }
                    JSONObject menuListJson = new JSONObject();
                    menuListJson.put("menu", jsonObject);
                    menuListJson.put("list", newSubListJson);
                    menuToListJson.put(menuListJson);
                }
            }
            // itemsJsonString is the text form of itemsJson, set only when the whole walk
            // succeeds.
            itemsJsonString = itemsJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The scroll area starts under the header and fills the rest of the panel. updateITemView
        // resets the same height before each rebuild.
        scrollView = new ScrollView(this);
        ViewUtils.setScrollbarColor(this, scrollView);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        viewRoot.addView(scrollView);
        scrollView.setX(0);
        scrollView.setY(headerPlace.getLayoutParams().height);
        scrollView.getLayoutParams().width = panelWidth;
        scrollView.getLayoutParams().height = (int) (panelHeight - scrollView.getY());
        // The spinner, the error text and the retry button all sit in viewRoot at one height, 64
        // units below the top of the scroll area. showLoading, showLoadError and hideLoading
        // switch between them and the scroll area.
        loadingImage = new ImageView(this);
        loadingImage.setVisibility(View.GONE);
        loadingImage.setImageResource(R.drawable.blux_loading);
        viewRoot.addView(loadingImage);
        loadingImage.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 64);
        loadingImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 64);
        loadingImage.setX(panelWidth / 2 - loadingImage.getLayoutParams().width / 2);
        loadingImage.setY(scrollView.getY() + ScreenController.getPanelHeightInRelation(panelHeight, 64));
        loadingError = new TextView(this);
        loadingError.setTextColor(Color.parseColor("#323c3f"));
        loadingError.setText("تلاش مجدد");
        loadingError.setVisibility(View.GONE);
        loadingError.setTypeface(LoadFonts.sansReg);
        loadingError.setTextSize(COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        viewRoot.addView(loadingError);
        loadingError.measure(0, 0);
        loadingError.setX(panelWidth / 2 - loadingImage.getMeasuredWidth() / 2);
        loadingError.setY(loadingImage.getY() + loadingImage.getLayoutParams().height / 2 - loadingError.getMeasuredHeight() / 2);
        // With an itemId, only the list request for listId is repeated. Without one, the chain
        // starts again from requestGetMenus.
        loadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemId != null) {
                    showLoading();
                    requestGetLists(listId);
                } else {
                    showLoading();
                    requestGetMenus(appOnlineId);
                }
            }
        });
        // retryPlace is a drawable-backed button whose clicks are forwarded to loadingError, so
        // both use one retry path. Its width is the label width plus 18 units on each side, and
        // showLoadError repositions it.
        retryPlace = new AbsoluteLayout(this);
        retryPlace.setBackgroundResource(R.drawable.retry_online);
        retryPlace.setVisibility(View.GONE);
        viewRoot.addView(retryPlace);
        retryPlace.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 55);
        retryPlace.setY(loadingImage.getY());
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
        buttonText.setTextSize(COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        retryPlace.addView(buttonText);
        buttonText.measure(0, 0);
        // The label is centred in the button, with small fixed nudges of 3 units up and 2 units
        // left.
        buttonText.setY(retryPlace.getLayoutParams().height / 2 - buttonText.getMeasuredHeight() / 2 - ScreenController.getPanelHeightInRelation(panelHeight, 3));
        retryPlace.getLayoutParams().width = (int) (buttonText.getMeasuredWidth() + 2 * ScreenController.getPanelHeightInRelation(panelHeight, 18));
        retryPlace.setX(panelWidth / 2 - retryPlace.getLayoutParams().width / 2);
        buttonText.setX(retryPlace.getLayoutParams().width / 2 - buttonText.getMeasuredWidth() / 2 - ScreenController.getPanelHeightInRelation(panelHeight, 2));
        /* setup benner */
        bannerMain = new TapsellBannerView(this, TapsellBannerType.BANNER_320x50, "0");
        // bannerMainClick is a transparent layer of the banner's size, added above it. Its
        // listener records a banner ad event in RELEASE and returns false, so the touch is not
        // consumed and goes on to the banner beneath.
        bannerMainClick = new AbsoluteLayout(this);
        bannerMainClick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (appMode == BluxSplashActivity.RELEASE) {
                    BluxMenuActivity.serverHandleAdEvent(BluxItemActivity.this, BluxMenuActivity.AdTypes.BANNER);
                }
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
        // The banner is 320x50 dp, scaled by panelHeight / ScreenController.screenHeight. Scaling
        // pivots on the view centre, so the position subtracts half the shrink. At scale 0.5 with
        // a 640 px width, newWidth is 320 and X is panelWidth / 2 - 160 - 160, which puts the
        // visible 320 px in the centre. Y is worked out the same way so the visible bottom edge is
        // at panelHeight.
        float scale = panelHeight * 1f / ScreenController.screenHeight;
        bannerMain.setScaleX(scale);
        bannerMain.setScaleY(scale);
        bannerMainClick.setScaleX(scale);
        bannerMainClick.setScaleY(scale);
        float newWidth = ((DisplayUtils.dpToPx(320) * 1f) - (DisplayUtils.dpToPx(320) * scale));
        float newHeight = ((DisplayUtils.dpToPx(50) * 1f) - (DisplayUtils.dpToPx(50) * scale));
        bannerMain.setX(panelWidth / 2 - DisplayUtils.dpToPx(320) * scale / 2f - newWidth / 2f);
        bannerMain.setY(panelHeight - DisplayUtils.dpToPx(50) * scale - newHeight / 2f);
        bannerMainClick.setX(bannerMain.getX());
        bannerMainClick.setY(bannerMain.getY());
        bannerMain.measure(0, 0);
        bannerMainClick.measure(0, 0);
        // If reading or comparing the stored "adad" value throws, hasTapsell keeps its default
        // false and the banner stays hidden.
        try {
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
        // There are three outcomes. If the item was found locally, it is rendered. If it was not
        // found and there is no online data, a placeholder with id -1 and no content renders an
        // empty card. If it was not found and online data is allowed, isOnline is set and the item
        // is fetched, and rendering happens later in the server callback.
        if (itemIdObject == null) {
            if (!hasOnline) {
                try {
                    itemIdObject = new JSONObject();
                    itemIdObject.put("id", -1);
                    itemIdObject.put("content", new JSONArray());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateITemView();
            } else {
                isOnline = true;
                if (itemId != null) {
                    showLoading();
                    requestGetLists(listId);
                } else {
                    showLoading();
                    requestGetMenus(appOnlineId);
                }
            }
        } else {
            updateITemView();
        }
    }

    /**
     * Shows the content and hides the spinner, the error and the retry button. The spinner loop
     * stops at its next tick once the image is GONE.
     */
    public void hideLoading() {
        scrollView.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        loadingError.setVisibility(View.GONE);
        retryPlace.setVisibility(View.GONE);
    }

    /**
     * Shows "msg : code" with the retry button to its left, the pair centred as one row. Example:
     * panelWidth 1080, a 300 px message, a 200 px button and a 20 px gap give sumWidth 520. The
     * button then spans 280 to 480 and the message 500 to 800.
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
     * Hides the content and starts the spinner. The post starts rotateRunnable, which keeps
     * running while the image stays VISIBLE.
     */
    public void showLoading() {
        scrollView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingError.setVisibility(View.GONE);
        retryPlace.setVisibility(View.GONE);
        rotateHandler.post(rotateRunnable);
    }

    /**
     * Rebuilds the item page from scratch. It clears the scroll content, makes a new scrollRoot,
     * scrollBase and descPlace, adds the header shadow and the page marker, creates the eight
     * card-frame images, restyles the header, then fills the card through updateItemByData. It
     * needs itemIdObject to be non-null; onCreate, the list callback and onActivityResult call it.
     */
    public void updateITemView() {
        scrollView.getLayoutParams().height = (int) (panelHeight - scrollView.getY());
        // Removing the old views first means a rebuild never shows blocks left over from the
        // previous item.
        scrollView.removeAllViews();
        if (scrollBase != null) {
            scrollBase.removeAllViews();
        }
        scrollRoot = new AbsoluteLayout(this);
        // scrollRoot is the ScrollView's single direct child. scrollBase inside it holds the card
        // and the frame, and its height is the extent the ScrollView scrolls over.
        scrollView.addView(scrollRoot);
        scrollRoot.getLayoutParams().width = panelWidth;
        scrollBase = new AbsoluteLayout(this);
        scrollRoot.addView(scrollBase);
        scrollBase.getLayoutParams().width = panelWidth;

        descPlace = new AbsoluteLayout(this);
        descPlace.setBackgroundColor(Color.WHITE);
        scrollBase.addView(descPlace);
        // The card is 481 design units wide, centred, and 30 units below the top of the scroll
        // content. addItems sets its height.
        descPlace.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 481);
        descPlace.setX(panelWidth / 2 - descPlace.getLayoutParams().width / 2);
        descPlace.setY(ScreenController.getPanelHeightInRelation(panelHeight, 30));
        /* header bottom shadow */
        ImageView imageHeaderBorder = new ImageView(this);
        // The header shadow and the page marker go into viewRoot, not the scroll content, so they
        // stay fixed while the card scrolls.
        imageHeaderBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageHeaderBorder.setImageResource(R.drawable.header_shadow);
        viewRoot.addView(imageHeaderBorder);
        imageHeaderBorder.getLayoutParams().width = panelWidth;
        imageHeaderBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 7);
        imageHeaderBorder.setX(0);
        imageHeaderBorder.setY(headerPlace.getY() + headerPlace.getLayoutParams().height);
        /* marker */
        ImageView pageSelectMarker = new ImageView(this);
        pageSelectMarker.setImageResource(R.drawable.marker_page);
        viewRoot.addView(pageSelectMarker);
        // The marker is 80 units square, with X and Y both 6 units, at the top-left.
        pageSelectMarker.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 80);
        pageSelectMarker.getLayoutParams().width = pageSelectMarker.getLayoutParams().height;
        pageSelectMarker.setX(ScreenController.getPanelHeightInRelation(panelHeight, 6));
        pageSelectMarker.setY(pageSelectMarker.getX());
        // The marker shows only in EDIT. Tapping it opens the item chooser with request code 648,
        // which onActivityResult handles.
        if (appMode != BluxSplashActivity.EDIT) {
            pageSelectMarker.setVisibility(View.GONE);
        }
        pageSelectMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title", "تعیین آیتم های دسته بندی");
                    jsonObject.put("default", "متن");
                    // Once a chooser result has supplied "total", allMenuItems is offered with
                    // listOnline true. Until then the locally built itemsJson is offered with
                    // listOnline false.
                    if (allMenuItems != null) {
                        jsonObject.put("list", allMenuItems);
                        jsonObject.put("listOnline", true);
                    } else {
                        jsonObject.put("list", itemsJson);
                        jsonObject.put("listOnline", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(BluxItemActivity.this, ChooseSelectSubListComponent.class);
                i.putExtra("package", getPackageName());
                i.putExtra("data", jsonObject.toString());
                i.putExtra("buildTime", buildTime);
                i.putExtra("appOnlineId", appOnlineId);
                i.putExtra("hasOnline", hasOnline);
                startActivityForResult(i, 648);
            }
        });

        // The eight frame pieces are created here in this z-order. They are positioned in
        // updateItemByData, after addItems has fixed the card height.
        imageTopLeftBorder = new ImageView(this);
        imageTopLeftBorder.setImageResource(R.drawable.item_top_left_border);
        scrollBase.addView(imageTopLeftBorder);
        imageTopRightBorder = new ImageView(this);
        imageTopRightBorder.setImageResource(R.drawable.item_top_right_border);
        scrollBase.addView(imageTopRightBorder);
        imageBottomLeftBorder = new ImageView(this);
        imageBottomLeftBorder.setImageResource(R.drawable.item_bottom_left_border);
        scrollBase.addView(imageBottomLeftBorder);
        imageBottomRightBorder = new ImageView(this);
        imageBottomRightBorder.setImageResource(R.drawable.item_bottom_right_border);
        scrollBase.addView(imageBottomRightBorder);
        imageTopBorder = new ImageView(this);
        imageTopBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageTopBorder.setImageResource(R.drawable.item_top_border);
        scrollBase.addView(imageTopBorder);
        imageBottomBorder = new ImageView(this);
        imageBottomBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageBottomBorder.setImageResource(R.drawable.item_bottom_border);
        scrollBase.addView(imageBottomBorder);
        imageLeftBorder = new ImageView(this);
        imageLeftBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLeftBorder.setImageResource(R.drawable.item_left_border);
        scrollBase.addView(imageLeftBorder);
        imageRightBorder = new ImageView(this);
        imageRightBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageRightBorder.setImageResource(R.drawable.item_right_border);
        scrollBase.addView(imageRightBorder);
        // Hands the stored splash colour, text and image, together with the header views, to
        // BluxSplashActivity.updateColors.
        BluxSplashActivity.updateColors(panelWidth, panelHeight, this, storedSplashColor, storedSplashText, storedSplashImage, splashBackgroundColor, splashBackgroundHover, splashBackgroundImage, appMode, dataRegister, path, menuImage, pageTitle, splashImageBorder, null);
        /* handle search colors */
        if (topArrowSearch != null) {
            // The arrows and the counter take the title's current colour, read after
            // BluxSplashActivity.updateColors has run, so they match the header text.
            topArrowSearch.setColorFilter(pageTitle.getCurrentTextColor());
            downArrowSearch.setColorFilter(pageTitle.getCurrentTextColor());
            searchNumber.setTextColor(pageTitle.getCurrentTextColor());
        }
        // This runs last because it needs descPlace, the frame images and the header views created
        // above.
        updateItemByData(itemIdObject);
    }

    /**
     * Fills the card from an item object and fits everything around it. Old items without
     * "content" are converted first. If the content array cannot be read, jsonArray keeps its
     * previous value. After addItems, scrollBase is made tall enough for the card plus 20 units,
     * plus the banner strip when ads show, and the frame is then laid around descPlace.
     */
    private void updateItemByData(JSONObject jsonObject) {
        JSONObject object;
        if (!jsonObject.has("content")) {
            object = BluxListActivity.converOldJsobObjectToNew(jsonObject);
        } else {
            object = jsonObject;
        }
        try {
            jsonArray = object.getJSONArray("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            addItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Example: a card at Y 30 px with a height of 900 px gives 950 px of scroll content,
        // including the 20 px margin. With the banner at Y 1820 in a 1920 px panel, 100 px more
        // lets the end of the card scroll above it.
        scrollBase.getLayoutParams().height = (int) (descPlace.getY() + descPlace.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 20));

        if (hasTapsell) {
            scrollBase.getLayoutParams().height = (int) (scrollBase.getLayoutParams().height + (panelHeight - bannerMain.getY()));
        }
        // Removing and re-adding the banner and its touch layer moves them back to the top of
        // viewRoot, above the shadow and marker that updateITemView just added.
        viewRoot.removeView(bannerMain);
        viewRoot.addView(bannerMain);
        viewRoot.removeView(bannerMainClick);
        viewRoot.addView(bannerMainClick);

        // Corners are 11 units wide, 8 units high at the top and 14 at the bottom. The top and
        // bottom edges span the card width minus two corner widths, and the side edges span the
        // card height minus the top and bottom edge heights. With an 11 px corner on a 500 px
        // card, the top edge is 478 px wide and starts at card X + 11.
        imageTopLeftBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 11);
        imageTopLeftBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 8);
        imageTopLeftBorder.setX(descPlace.getX());
        imageTopLeftBorder.setY(descPlace.getY());

        imageTopRightBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 11);
        imageTopRightBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 8);
        imageTopRightBorder.setX(descPlace.getX() + descPlace.getLayoutParams().width - imageTopRightBorder.getLayoutParams().width);
        imageTopRightBorder.setY(descPlace.getY());

        imageBottomLeftBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 11);
        imageBottomLeftBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 14);
        imageBottomLeftBorder.setX(descPlace.getX());
        imageBottomLeftBorder.setY(descPlace.getY() + descPlace.getLayoutParams().height - imageBottomLeftBorder.getLayoutParams().height);

        imageBottomRightBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 11);
        imageBottomRightBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 14);
        imageBottomRightBorder.setX(descPlace.getX() + descPlace.getLayoutParams().width - imageBottomRightBorder.getLayoutParams().width);
        imageBottomRightBorder.setY(descPlace.getY() + descPlace.getLayoutParams().height - imageBottomRightBorder.getLayoutParams().height);

        imageTopBorder.getLayoutParams().width = descPlace.getLayoutParams().width - imageBottomRightBorder.getLayoutParams().width * 2;
        imageTopBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 8);
        imageTopBorder.setX(descPlace.getX() + imageBottomLeftBorder.getLayoutParams().width);
        imageTopBorder.setY(descPlace.getY());

        imageBottomBorder.getLayoutParams().width = descPlace.getLayoutParams().width - imageBottomRightBorder.getLayoutParams().width * 2;
        imageBottomBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 14);
        imageBottomBorder.setX(descPlace.getX() + imageBottomRightBorder.getLayoutParams().width);
        imageBottomBorder.setY(descPlace.getY() + descPlace.getLayoutParams().height - imageBottomBorder.getLayoutParams().height);

        imageLeftBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 11);
        imageLeftBorder.getLayoutParams().height = descPlace.getLayoutParams().height - imageTopBorder.getLayoutParams().height - imageBottomBorder.getLayoutParams().height;
        imageLeftBorder.setX(descPlace.getX());
        imageLeftBorder.setY(descPlace.getY() + imageTopBorder.getLayoutParams().height);

        imageRightBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 11);
        imageRightBorder.getLayoutParams().height = descPlace.getLayoutParams().height - imageTopBorder.getLayoutParams().height - imageBottomBorder.getLayoutParams().height;
        imageRightBorder.setX(descPlace.getX() + descPlace.getLayoutParams().width - imageRightBorder.getLayoutParams().width);
        imageRightBorder.setY(descPlace.getY() + imageTopBorder.getLayoutParams().height);
    }

    public void updateTextPlace(int height) {
    }

    /**
     * Only a RESULT_OK reply to request 648 from the chooser is handled. "total" and "appOnlineId"
     * replace the stored values when present, "data" becomes the new item and its id, and the page
     * is rebuilt. If "data" does not parse, itemIdObject keeps the previous item and that item is
     * rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String resultData = data.getExtras().getString("data");

            if (requestCode == 648) {
                String menusExtra = data.getExtras().getString("total");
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
                try {
                    itemIdObject = new JSONObject(resultData);
                    itemId = itemIdObject.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemIdObject.has("online");
                updateITemView();
            }
        }
    }

    /**
     * Applies the colour from DisplayUtils.calcForgroundColor for the stored splash colour to the
     * title text and the menu icon tint.
     */
    public void updateColors() {
        int calColor = DisplayUtils.calcForgroundColor(storedSplashColor);
        pageTitle.setTextColor(calColor);
        menuImage.setColorFilter(calColor);
    }

    /**
     * Looks up this package's ApplicationInfo and returns its label. If the lookup fails, the
     * fallback is "Unknown".
     */
    public String getAppLable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * One wrapper per content block, in stacking order. addItems clears and refills it, and
     * updateViewPositions reads it to restack after an image resizes.
     */
    ArrayList<View> totalItems = new ArrayList<>();
    /**
     * VideoDetailViews keyed by the player's TextureView, used for back handling and released in
     * onDestroy. Only players whose videoView is non-null are added.
     */
    HashMap<TextureView, VideoDetailViews> totalVideoDetailsView = new HashMap<>();

    /**
     * Stacks the current item's blocks into descPlace. Each block gets a full-width wrapper at Y =
     * totalHeight, and after its type is built the wrapper height plus a 14-unit gap is added.
     * Example: with 25 px for the start, 60 px for a text block and 14 px for the gap, a 5 px line
     * block lands at 99 and the next block at 118. Search state is cleared first because
     * searchPrepare rebuilds it in block order.
     */
    public void addItems() throws JSONException {
        int totalHeight = (int) ScreenController.getPanelHeightInRelation(panelHeight, 25);
        boolean hasPageTitleDefined = false;
        // The title shows "..." until the first text or link block replaces it; an item with
        // neither keeps "...".
        pageTitle.setText("...");
        searchSpanItemsArrayList.clear();
        searchYPlaces.clear();
        totalItems.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);

            String type = jsonObject.getString("type");
            final AbsoluteLayout itemView = new AbsoluteLayout(this);
            totalItems.add(itemView);
            descPlace.addView(itemView);
            itemView.getLayoutParams().width = descPlace.getLayoutParams().width;
            itemView.setX(0);
            itemView.setY(totalHeight);
            if (type.equals("text")) {
                // richText is the visible text. richTextCopy stays GONE and only serves as a
                // scratch view for measuring lines during justification.
                final TextView richText = new TextView(this);
                final TextView richTextCopy = new TextView(this);
                richTextCopy.setVisibility(View.GONE);
                // Alignment affects only richText. The copy is always left-aligned, so its
                // measurements do not depend on alignment. Unknown values keep the default
                // gravity.
                String alignItem = jsonObject.getString("align");
                if (alignItem.equals("left")) {
                    richText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    richTextCopy.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                if (alignItem.equals("middle")) {
                    richText.setGravity(Gravity.CENTER);
                    richTextCopy.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                if (alignItem.equals("right")) {
                    richText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    richTextCopy.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                // small, medium and large map to 21, 25 and 30 units. Only small sets
                // shouldChangeColor, which makes searchPrepare also grey the matched word.
                boolean shouldChangeColor = false;
                String sizeItem = jsonObject.getString("size");
                if (sizeItem.equals("small")) {
                    shouldChangeColor = true;
                    richText.setTextColor(Color.parseColor("#9599a6"));
                    richText.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 21));
                    richTextCopy.setTextColor(Color.parseColor("#9599a6"));
                    richTextCopy.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 21));
                }
                if (sizeItem.equals("medium")) {
                    shouldChangeColor = false;
                    richText.setTextColor(Color.parseColor("#423f45"));
                    richText.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 25));
                    richTextCopy.setTextColor(Color.parseColor("#423f45"));
                    richTextCopy.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 25));
                }

                if (sizeItem.equals("large")) {
                    shouldChangeColor = false;
                    richText.setTextColor(Color.parseColor("#423f45"));
                    richText.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 30));
                    richTextCopy.setTextColor(Color.parseColor("#423f45"));
                    richTextCopy.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 30));
                }
                String itemContent = jsonObject.getString("content");
                SpannableStringBuilder sb = new SpannableStringBuilder(itemContent);
                int heightOfBeforeText = 0;
                richText.setText(sb);
                richTextCopy.setText(sb);
                richText.setTypeface(LoadFonts.sansReg);
                itemView.addView(richText);
                // The text width is the wrapper width minus 41 units on each side. An AT_MOST
                // width with a zero, unspecified height spec lets the view wrap and report its
                // full height, which becomes the wrapper height.
                richText.getLayoutParams().width = (int) (itemView.getLayoutParams().width - 2 * ScreenController.getPanelHeightInRelation(panelHeight, 41));
                richText.measure(View.MeasureSpec.makeMeasureSpec(richText.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                richText.setX(ScreenController.getPanelHeightInRelation(panelHeight, 41));
                richText.setY(0);
                richTextCopy.setTypeface(LoadFonts.sansReg);
                itemView.addView(richTextCopy);
                richTextCopy.getLayoutParams().width = (int) (itemView.getLayoutParams().width - 2 * ScreenController.getPanelHeightInRelation(panelHeight, 41));
                richTextCopy.measure(View.MeasureSpec.makeMeasureSpec(richTextCopy.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                richTextCopy.setX(ScreenController.getPanelHeightInRelation(panelHeight, 41));
                richTextCopy.setY(0);
                itemView.getLayoutParams().height = richText.getMeasuredHeight();
                // searchPrepare may add bold and highlight spans and record match positions. It
                // reuses richText for measuring and sets sb with its spans back at the end.
                searchPrepare(jsonObject, shouldChangeColor, sb, richText, heightOfBeforeText, itemView, itemContent);


                // Justification runs only when no search hit is selected and only for small or
                // medium text. It runs once, on the copy's first global layout.
                if (selectedSearchElementId == null && (sizeItem.equals("small") || sizeItem.equals("medium"))) {
                    ViewTreeObserver vto = richTextCopy.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            try {
                                // layout and oldText are captured before the copy is reused for
                                // measuring, so the line breaks come from the original wrap.
                                final Layout layout = richTextCopy.getLayout();
                                final CharSequence oldText = richTextCopy.getText();
                                String newText = "";
                                // Single-line text is left as it is. spaceWidth is the natural
                                // width of one space, measured with the copy itself.
                                if (layout != null && layout.getLineCount() > 1) {
                                    richTextCopy.setText(" ");
                                    richTextCopy.measure(0, 0);
                                    int spaceWidth = richTextCopy.getMeasuredWidth();
                                    boolean affected = false;
                                    for (int i = 0; i < layout.getLineCount(); i++) {
                                        int startIndex = layout.getLineStart(i);
                                        int endIndex = layout.getLineEnd(i);
                                        // Each line is trimmed and split on whitespace into the
                                        // tokens word, " ", word, and so on, so the odd indices
                                        // are always the gaps.
                                        String trimedLine = oldText.subSequence(startIndex, endIndex).toString().trim();
                                        String[] words = trimedLine.split("\\s+");
                                        ArrayList<String> lineTokens = new ArrayList<String>();
                                        for (int j = 0; j < words.length; j++) {
                                            lineTokens.add(words[j]);
                                            if (j != words.length - 1) {
                                                lineTokens.add(" ");
                                            }
                                        }
                                        String newWordFirst = "";
                                        for (int k = 0; k < lineTokens.size(); k++) {
                                            newWordFirst += lineTokens.get(k);
                                        }
                                        richTextCopy.setText(newWordFirst);
                                        richTextCopy.measure(0, 0);
                                        // Only lines wider than 80% of the available width are
                                        // stretched, and only if they have at least two words.
                                        // Shorter lines, such as a paragraph's last line, keep
                                        // single spaces.
                                        int minSizeToJustify = richTextCopy.getLayoutParams().width * 8 / 10;
                                        if (richTextCopy.getMeasuredWidth() > minSizeToJustify && words.length > 1) {
                                            affected = true;
                                            // Extra spaces are dealt round-robin over the gaps.
                                            // Example: the tokens a, " ", b, " ", c with 100 px
                                            // available, 85 px measured and 4 px spaces give 3
                                            // extra spaces, placed at indices 1, 3 and 1. The line
                                            // becomes a, three spaces, b, two spaces, c.
                                            int numSpacesNeed = (richTextCopy.getLayoutParams().width - richTextCopy.getMeasuredWidth()) / spaceWidth;
                                            int iteratorIndex = 1;
                                            for (int k = 0; k < numSpacesNeed; k++) {
                                                lineTokens.set(iteratorIndex, lineTokens.get(iteratorIndex) + " ");
                                                iteratorIndex = iteratorIndex + 2;
                                                if (iteratorIndex >= lineTokens.size()) {
                                                    iteratorIndex = 1;
                                                }
                                            }
                                            String finalText = "";
                                            for (int k = 0; k < lineTokens.size(); k++) {
                                                finalText += lineTokens.get(k);
                                            }
                                            richTextCopy.setText(finalText);
                                        }
                                        // Every line, stretched or not, ends with a newline, so
                                        // the result holds explicit breaks that match the measured
                                        // wrap.
                                        newText += richTextCopy.getText().toString() + "\n";
                                    }
                                    // richText is replaced only when at least one line was
                                    // stretched, and is then re-measured at the same width.
                                    if (affected) {
                                        richText.setText(newText);
                                        richText.measure(View.MeasureSpec.makeMeasureSpec(richText.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The listener removes itself after one pass.
                            // removeOnGlobalLayoutListener exists from API 16; older versions use
                            // removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                richTextCopy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                richTextCopy.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
                // The first text block's content becomes the page title.
                if (!hasPageTitleDefined) {
                    pageTitle.setText(itemContent);
                    hasPageTitleDefined = true;
                }
            }
            // A line block is a grey bar 5 px tall, in raw pixels rather than scaled units, with
            // the same 41-unit side insets as text.
            if (type.equals("line")) {
                AbsoluteLayout lineItem = new AbsoluteLayout(this);
                lineItem.setBackgroundColor(Color.parseColor("#efefef"));
                itemView.addView(lineItem);
                lineItem.getLayoutParams().width = (int) (itemView.getLayoutParams().width - 2 * ScreenController.getPanelHeightInRelation(panelHeight, 41));
                lineItem.getLayoutParams().height = 5;
                lineItem.setX(ScreenController.getPanelHeightInRelation(panelHeight, 41));
                lineItem.setY(0);
                itemView.getLayoutParams().height = lineItem.getLayoutParams().height;
            }
            // A link block shows "title" in blue, aligned the same way as text blocks. Tapping it
            // opens "url" with ACTION_VIEW. Any failure to start the activity is caught and shown
            // as a toast.
            if (type.equals("link")) {
                final TextView richText = new TextView(this);
                String alignItem = jsonObject.getString("align");
                if (alignItem.equals("left")) {
                    richText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                if (alignItem.equals("middle")) {
                    richText.setGravity(Gravity.CENTER);
                }
                if (alignItem.equals("right")) {
                    richText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                richText.setTextColor(Color.parseColor("#57a0d7"));
                richText.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 21));
                richText.setText(jsonObject.getString("title"));
                richText.setTypeface(LoadFonts.sansReg);
                itemView.addView(richText);
                richText.getLayoutParams().width = (int) (itemView.getLayoutParams().width - 2 * ScreenController.getPanelHeightInRelation(panelHeight, 41));
                richText.measure(View.MeasureSpec.makeMeasureSpec(richText.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                richText.setX(ScreenController.getPanelHeightInRelation(panelHeight, 41));
                richText.setY(0);
                itemView.getLayoutParams().height = richText.getMeasuredHeight();
                richText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = null;
                        try {
                            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("url")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BluxItemActivity.this, "مشکل در آدرس لینک", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                String itemContent = jsonObject.getString("title");
                SpannableStringBuilder sb = new SpannableStringBuilder(itemContent);

                // A link can set the page title only if no earlier text or link block has done so.
                if (!hasPageTitleDefined) {
                    pageTitle.setText(richText.getText());
                    hasPageTitleDefined = true;
                }

                boolean shouldChangeColor = false;
                int heightOfBeforeText = 0;
                // Links take part in search, without the colour change.
                searchPrepare(jsonObject, shouldChangeColor, sb, richText, heightOfBeforeText, itemView, itemContent);
            }
            // Each form block builds a success popup and a fail popup with
            // BluxMenuActivity.getPopup, which returns the root, title and description views.
            // These shared fields are reassigned for every form, so serverSendForm's callbacks
            // show the popups of the last form built.
            if (type.equals("form")) {
                View[] sucessViews = BluxMenuActivity.getPopup(viewRoot, BluxItemActivity.this, panelWidth, panelHeight, "ارسال فرم", "ثبت اطلاعات،\nاطلاعات شما با موفقیت ثبت شد", R.drawable.dialog_view_round_green);
                successFormDialog = (AbsoluteLayout) sucessViews[0];
                successTitleTextView = (TextView) sucessViews[1];
                successDescTextView = (TextView) sucessViews[2];
                View[] failViews = BluxMenuActivity.getPopup(viewRoot, BluxItemActivity.this, panelWidth, panelHeight, "خطا در ارتباط با ثبت فرم", "لاگین بودن در  را بررسی کنید،\nدر صورت وجود مشکل با پشتیبانی تماس بگیرید.", R.drawable.dialog_view_round_red);
                failFormDialog = (AbsoluteLayout) failViews[0];
                failTitleTextView = (TextView) failViews[1];
                failDescTextView = (TextView) failViews[2];
                // Both popups start hidden; serverSendForm's callbacks show one of them.
                successFormDialog.setVisibility(View.GONE);
                failFormDialog.setVisibility(View.GONE);
                final AbsoluteLayout textFieldPlace = new AbsoluteLayout(this);
                itemView.addView(textFieldPlace);
                textFieldPlace.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 389);
                textFieldPlace.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 107);
                textFieldPlace.setX(itemView.getLayoutParams().width / 2 - textFieldPlace.getLayoutParams().width / 2);
                textFieldPlace.setY(0);
                textFieldPlace.setBackgroundResource(R.drawable.form_item_bg);
                EditText textField = new EditText(this);
                textField.setTextColor(Color.parseColor("#423f45"));
                textField.setGravity(Gravity.RIGHT | Gravity.TOP);
                textField.setHintTextColor(Color.parseColor("#a6a6ad"));
                // The block's "content" is the field's hint and is also sent as the form title.
                textField.setHint(jsonObject.getString("content"));
                textField.setTypeface(LoadFonts.sansReg);
                textFieldPlace.addView(textField);
                textField.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 19));
                textField.getLayoutParams().width = textFieldPlace.getLayoutParams().width - (int) (2 * ScreenController.getPanelHeightInRelation(panelHeight, 10));
                textField.getLayoutParams().height = textFieldPlace.getLayoutParams().height;
                textField.setX(textFieldPlace.getLayoutParams().width / 2 - textField.getLayoutParams().width / 2);
                textField.setY(textFieldPlace.getLayoutParams().height / 2 - textField.getLayoutParams().height / 2);
                // The field's own background is cleared, so the form_item_bg box behind it shows
                // through.
                textField.setBackgroundColor(Color.TRANSPARENT);
                final AbsoluteLayout sendButton = new AbsoluteLayout(this);
                itemView.addView(sendButton);
                sendButton.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 173);
                sendButton.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 45);
                sendButton.setX(itemView.getLayoutParams().width / 2 - sendButton.getLayoutParams().width / 2);
                // The send button sits 14 units below the field. A progress bar, hidden at first,
                // is centred over it for serverSendForm to show.
                sendButton.setY(textFieldPlace.getY() + textFieldPlace.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 14));
                sendButton.setBackgroundResource(R.drawable.form_send_button);
                final ProgressBar progressBar = new ProgressBar(this);
                itemView.addView(progressBar);
                progressBar.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                progressBar.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                progressBar.setX(sendButton.getX() + sendButton.getLayoutParams().width / 2 - progressBar.getLayoutParams().width / 2);
                progressBar.setY(sendButton.getY() + sendButton.getLayoutParams().height / 2 - progressBar.getLayoutParams().height / 2);
                progressBar.setVisibility(View.GONE);
                TextView sendText = new TextView(this);
                sendText.setTextColor(Color.parseColor("#ffffff"));
                sendText.setTextSize(COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 22));
                sendText.setTypeface(LoadFonts.sansReg);
                sendText.setText("ارسال");
                sendText.measure(0, 0);
                sendButton.addView(sendText);
                sendText.setX(sendButton.getLayoutParams().width / 2 - sendText.getMeasuredWidth() / 2);
                sendText.setY(sendButton.getLayoutParams().height / 2 - sendText.getMeasuredHeight() / 2 - ScreenController.getPanelHeightInRelation(panelHeight, 2));
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Forms are sent only in RELEASE with a known app database id; the other
                        // modes show a toast.
                        if (appMode == BluxSplashActivity.RELEASE && BlockData.getAppDbId(BluxItemActivity.this) != null) {
                            try {
                                serverSendForm(BluxItemActivity.this, sendButton, progressBar, BlockData.getAppDbId(BluxItemActivity.this), jsonObject.getString("content"), textField.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(BluxItemActivity.this, "برای ثبت فرم، برنامه را به صورت شراکتی یا پولی بسازید", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The wrapper height ends at the bottom of the send button.
                itemView.getLayoutParams().height = (int) (sendButton.getY() + sendButton.getLayoutParams().height);
            }
            // Images start at 389 by 210 units. handleShowImage replaces the height from the
            // picture's aspect ratio when it can; otherwise the 210-unit placeholder stays.
            if (type.equals("image")) {
                final ImageView imageItem = new ImageView(this);
                itemView.addView(imageItem);
                imageItem.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 389);
                imageItem.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 210);
                imageItem.setX(itemView.getLayoutParams().width / 2 - imageItem.getLayoutParams().width / 2);
                imageItem.setY(0);
                itemView.getLayoutParams().height = imageItem.getLayoutParams().height;
                // The progress bar is centred over the image. handleShowImage hides it except
                // while an image is being cached.
                final ProgressBar progressBar = new ProgressBar(this);
                itemView.addView(progressBar);
                progressBar.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                progressBar.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                progressBar.setX(imageItem.getX() + imageItem.getLayoutParams().width / 2 - progressBar.getLayoutParams().width / 2);
                progressBar.setY(imageItem.getLayoutParams().height / 2 - progressBar.getLayoutParams().height / 2);
                String imagePath = jsonObject.getString("path");
                handleShowImage(imagePath, progressBar, imageItem, itemView);
            }
            // A video block is a black box 389 units wide at a 130:175 ratio; 389 px wide gives
            // 389 * 130 / 175 = 288 px after integer division. videoOff, the preview made of
            // thumbnail, play icon, gradients and logo, uses a 100:175 ratio (222 px) and is
            // centred in the box, (288 - 222) / 2 = 33 px from the top.
            if (type.equals("video")) {
                final AbsoluteLayout videoPlace = new AbsoluteLayout(this);
                videoPlace.setBackgroundColor(Color.BLACK);
                itemView.addView(videoPlace);
                videoPlace.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 389);
                videoPlace.getLayoutParams().height = videoPlace.getLayoutParams().width * 130 / 175;
                videoPlace.setX(itemView.getLayoutParams().width / 2 - videoPlace.getLayoutParams().width / 2);
                videoPlace.setY(0);
                // This progress bar sits under the WebView or the preview; showError hides it.
                final ProgressBar progressBar = new ProgressBar(this);
                videoPlace.addView(progressBar);
                progressBar.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                progressBar.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                progressBar.setX(videoPlace.getLayoutParams().width / 2 - progressBar.getLayoutParams().width / 2);
                progressBar.setY(videoPlace.getLayoutParams().height / 2 - progressBar.getLayoutParams().height / 2);
                final AbsoluteLayout videoOff = new AbsoluteLayout(this);
                videoOff.setVisibility(View.GONE);
                videoPlace.addView(videoOff);
                videoOff.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 389);
                videoOff.getLayoutParams().height = videoOff.getLayoutParams().width * 100 / 175;
                videoOff.setX(0);
                videoOff.setY(videoPlace.getLayoutParams().height / 2 - videoOff.getLayoutParams().height / 2);
                final ImageView imageItem = new ImageView(this);
                boolean isAparat;
                // In RELEASE without online data, "thumb_big" names a bundled asset under images/
                // through its cache name. Elsewhere it is loaded from its URL and, when not
                // online, also stored with BitmapUtils.storeItInImages. With no "thumb_big",
                // GetItemView.retriveVideoThumb builds the thumbnail from "iframe". isAparat is
                // true exactly when "thumb_big" exists.
                if (appMode == BluxSplashActivity.RELEASE && !isOnline) {
                    String thumbBig;
                    if (jsonObject.has("thumb_big")) {
                        thumbBig = jsonObject.getString("thumb_big");
                    } else {
                        thumbBig = null;
                    }
                    if (thumbBig != null) {
                        isAparat = true;
                        Glide.with(BluxItemActivity.this).load(Uri.parse("file:///android_asset/images/" + dataRegister.giveCacheToMe(thumbBig))).into(imageItem);
                    } else {
                        isAparat = false;
                        GetItemView.retriveVideoThumb(jsonObject.getString("iframe"), new BitmapReadyListener() {
                            @Override
                            public void onBitmapReady(final Bitmap bitmap) {
                                // The bitmap is applied through runOnUiThread because the listener
                                // is not assumed to run on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageItem.setImageBitmap(bitmap);
                                    }
                                });

                            }

                            // On error the preview is left without a thumbnail.
                            @Override
                            public void onError(Exception e) {
                            }
                        });
                    }
                } else {
                    String thumbBig;
                    if (jsonObject.has("thumb_big")) {
                        thumbBig = jsonObject.getString("thumb_big");
                    } else {
                        thumbBig = null;
                    }
                    if (thumbBig != null) {
                        isAparat = true;
                        Glide.with(BluxItemActivity.this).load(Uri.parse(thumbBig)).into(imageItem);
                        if(!isOnline) {
                            BitmapUtils.storeItInImages(BluxItemActivity.this, dataRegister, jsonObject.getString("thumb_big"), path);
                        }
                    } else {
                        isAparat = false;
                        GetItemView.retriveVideoThumb(jsonObject.getString("iframe"), new BitmapReadyListener() {
                            @Override
                            public void onBitmapReady(final Bitmap bitmap) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageItem.setImageBitmap(bitmap);
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                    }
                }
                videoOff.addView(imageItem);
                imageItem.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 389);
                imageItem.getLayoutParams().height = imageItem.getLayoutParams().width * 100 / 175;
                imageItem.setX(0);
                imageItem.setY(0);
                ImageView playImage = new ImageView(this);
                playImage.setImageResource(R.drawable.rich_play_icon_large2);
                videoOff.addView(playImage);
                playImage.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 52);
                playImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 52);
                playImage.setX(imageItem.getX() + imageItem.getLayoutParams().width / 2 - playImage.getLayoutParams().width / 2);
                playImage.setY(imageItem.getY() + imageItem.getLayoutParams().height / 2 - playImage.getLayoutParams().height / 2);
                AbsoluteLayout imageGradientDown = new AbsoluteLayout(this);
                imageGradientDown.setBackgroundResource(R.drawable.pic_item_gradient_down);
                videoOff.addView(imageGradientDown);
                imageGradientDown.getLayoutParams().width = imageItem.getLayoutParams().width;
                imageGradientDown.getLayoutParams().height = imageItem.getLayoutParams().height * 2 / 3;
                imageGradientDown.setX(imageItem.getX());
                imageGradientDown.setY(imageItem.getY() + imageItem.getLayoutParams().height / 3);
                AbsoluteLayout imageGradientUp = new AbsoluteLayout(this);
                imageGradientUp.setBackgroundResource(R.drawable.pic_item_gradient_up);
                videoOff.addView(imageGradientUp);
                imageGradientUp.getLayoutParams().width = imageItem.getLayoutParams().width;
                imageGradientUp.getLayoutParams().height = imageItem.getLayoutParams().height * 2 / 3;
                imageGradientUp.setX(imageItem.getX());
                imageGradientUp.setY(imageItem.getY());
                ImageView aparatLogo = new ImageView(this);
                aparatLogo.setImageResource(R.drawable.aparat_logo2);
                videoOff.addView(aparatLogo);
                aparatLogo.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 45);
                aparatLogo.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 14);
                // The logo sits in the preview's top-right corner, 10 units in from both edges.
                aparatLogo.setX(imageItem.getX() + imageItem.getLayoutParams().width - aparatLogo.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight, 10));
                aparatLogo.setY(imageItem.getY() + ScreenController.getPanelHeightInRelation(panelHeight, 10));
                // With isAparat, "iframe" is loaded as a URL into a WebView with JavaScript and
                // DOM storage on. The WebView stays GONE until a page finishes without error; an
                // error shows the videoOff preview instead, and tapping the preview reloads. The
                // wrapper takes the WebView's height.
                if (isAparat) {
                    final WebView videoBackground = new WebView(this);
                    videoBackground.setBackgroundColor(Color.BLACK);
                    videoBackground.setFocusable(false);
                    videoBackground.setVisibility(View.GONE);
                    videoPlace.addView(videoBackground);
                    videoBackground.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 389);
                    videoBackground.getLayoutParams().height = videoBackground.getLayoutParams().width * 130 / 175;
                    videoBackground.setX(0);
                    videoBackground.setY(0);
                    itemView.getLayoutParams().height = videoBackground.getLayoutParams().height;
                    final String videoEmbedHtml = jsonObject.getString("iframe");
                    videoBackground.getSettings().setJavaScriptEnabled(true);
                    videoBackground.setHorizontalScrollBarEnabled(false);
                    videoBackground.setVerticalScrollBarEnabled(false);
                    videoBackground.getSettings().setDomStorageEnabled(true);
                    videoBackground.setWebViewClient(new WebViewClient() {
                        // hadError is reset at each page start and set by showError, so
                        // onPageFinished shows the WebView only for loads that had no error.
                        boolean hadError = false;

                        // Navigations are loaded into this same WebView.
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return false;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            hadError = false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (!hadError) {
                                videoBackground.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            // The default super call cancels the load, and the error preview is
                            // then shown.
                            super.onReceivedSslError(view, handler, error);
                            System.out.println("onReceivedSslError : " + error);
                            showError();
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            super.onReceivedHttpError(view, request, errorResponse);
                            // HTTP errors show the preview unless the status is 404; below
                            // Lollipop the status is not checked.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || errorResponse.getStatusCode() != 404) {
                                showError();
                            }
                        }

                        public void showError() {
                            hadError = true;
                            videoBackground.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            videoOff.setVisibility(View.VISIBLE);
                        }
                    });
                    videoOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap on the preview reloads the embed and shows the WebView at
                            // once; onPageFinished or an error callback then decides which layer
                            // stays visible.
                            videoBackground.loadUrl(videoEmbedHtml);
                            videoBackground.setVisibility(View.VISIBLE);
                            videoOff.setVisibility(View.GONE);
                        }
                    });
                    // For full-screen video, the custom view goes into viewRoot with its width and
                    // height swapped, centred, and turned 90 degrees so it fills the panel
                    // sideways. Example: a 1080 x 1920 panel gives a 1920 x 1080 view at X -420, Y
                    // 420, whose rotated footprint covers the whole panel. The scroll position is
                    // saved here and restored when full screen ends.
                    videoBackground.setWebChromeClient(new WebChromeClient() {
                        View customView;
                        float scrollVal;

                        @Override
                        public void onShowCustomView(View view, CustomViewCallback callback) {
                            super.onShowCustomView(view, callback);
                            scrollVal = scrollView.getScrollY();
                            customView = view;
                            itemView.removeView(customView);
                            viewRoot.addView(customView);
                            customView.getLayoutParams().width = panelHeight;
                            customView.getLayoutParams().height = panelWidth;
                            customView.setX(panelWidth / 2 - panelHeight / 2);
                            customView.setY(panelHeight / 2 - panelWidth / 2);
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The rotation is applied from a posted message, after this
                                    // callback has returned.
                                    customView.setRotation(90);
                                }
                            });

                        }

                        @Override
                        public void onHideCustomView() {
                            super.onHideCustomView();
                            viewRoot.removeView(customView);
                            customView = null;
                            scrollView.smoothScrollTo(scrollView.getScrollX(), (int) scrollVal);
                        }
                    });
                    videoBackground.loadUrl(videoEmbedHtml);
                } else {
                    AbsoluteLayout videoBackground = new AbsoluteLayout(this);
                    videoBackground.setBackgroundColor(Color.BLACK);
                    itemView.addView(videoBackground);
                    videoBackground.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 389);
                    videoBackground.getLayoutParams().height = videoBackground.getLayoutParams().width * 100 / 175;
                    videoBackground.setX(itemView.getLayoutParams().width / 2 - videoBackground.getLayoutParams().width / 2);
                    videoBackground.setY(0);
                    VideoDetailViews videoDetailsView = new VideoDetailViews(appMode, dataRegister, path, this, viewRoot, scrollView, descPlace, itemView, jsonObject, panelWidth, panelHeight);
                    if (videoDetailsView.videoView != null) {
                        totalVideoDetailsView.put(videoDetailsView.videoView, videoDetailsView);
                    }
                    addBorderForImage(itemView, videoBackground);
                }
            }
            float gapBetweenItem = ScreenController.getPanelHeightInRelation(panelHeight, 14);
            totalHeight = (int) (totalHeight + (itemView.getLayoutParams().height + gapBetweenItem));
        }
        // After all blocks are built, the counter and the arrow alphas reflect
        // showCurrentSearchIndex, which searchPrepare set to the selected match's index.
        if (searchNumber != null) {
            searchNumber.setText((showCurrentSearchIndex + 1) + " از " + searchYPlaces.size());
            if (showCurrentSearchIndex == 0) {
                topArrowSearch.setAlpha(0.5f);
            } else {
                topArrowSearch.setAlpha(1f);
            }
            if (showCurrentSearchIndex == searchYPlaces.size() - 1) {
                downArrowSearch.setAlpha(0.5f);
            } else {
                downArrowSearch.setAlpha(1f);
            }
        }
        // The card height is the stacked total plus an 18-unit bottom margin. updateItemByData
        // sizes the frame and the scroll content from it.
        descPlace.getLayoutParams().height = (int) (totalHeight + ScreenController.getPanelHeightInRelation(panelHeight, 18));
    }

    /**
     * Runs only when a hit is selected. For each search entry whose searchElementId equals this
     * block's id, the range from searchIndex to searchIndex + word length gets a bold span, plus a
     * grey one when shouldChangeColor is set. The scroll target is the block's Y plus the height
     * of the text before the match, minus a third of one line; block Y 400 px, 180 px before the
     * match and 60 px lines give 400 + 180 - 20 = 560.
     */
    public void searchPrepare(JSONObject jsonObject, boolean shouldChangeColor, SpannableStringBuilder sb, TextView richText, int heightOfBeforeText, AbsoluteLayout itemView, String itemContent) throws JSONException {
        if (selectedSearchElementId != null) {
            for (int j = 0; j < jsonArraySearchItems.length(); j++) {
                JSONObject searchInfoItemJsonObg = jsonArraySearchItems.getJSONObject(j);
                if (searchInfoItemJsonObg.getString("searchElementId").equals(jsonObject.getString("id"))) {
                    int foundedIndex = searchInfoItemJsonObg.getInt("searchIndex");
                    String wordThatFounded = searchInfoItemJsonObg.getString("searchFoundWord");
                    try {
                        TypefaceSpan boldSpan = new CustomTypefaceSpan("", LoadFonts.sansBold);
                        sb.setSpan(boldSpan, foundedIndex, wordThatFounded.length() + foundedIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        if (shouldChangeColor) {
                            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#6a6e78")), foundedIndex, wordThatFounded.length() + foundedIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The text before the match is measured at the block's width to find how far
                    // down the match starts.
                    String beforeResultText = itemContent.substring(0, foundedIndex);
                    richText.setText(beforeResultText);
                    richText.measure(View.MeasureSpec.makeMeasureSpec(richText.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                    int measuredHeight = richText.getMeasuredHeight();
                    // A short fixed sample string is measured to get the height of one line at the
                    // same width.
                    String oneLineTexf = "شبث";
                    richText.setText(oneLineTexf);
                    richText.measure(View.MeasureSpec.makeMeasureSpec(richText.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                    int oneLineHeight = richText.getMeasuredHeight();
                    final int finalHeightOfBeforeText = measuredHeight;
                    final int finalOneLineHeight = oneLineHeight;
                    SearchSpanItems searchSpanItems = new SearchSpanItems(richText, sb, wordThatFounded, foundedIndex);
                    // The selected hit gets index searchYPlaces.size(), the index it is about to
                    // take in both lists, and a grey background span. The scroll runs after 100 ms
                    // so the views are laid out first.
                    if (selectedSearchElementId.equals(jsonObject.getString("id")) && selectedSearchIndex == foundedIndex) {
                        showCurrentSearchIndex = searchYPlaces.size();
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.parseColor("#d9d9dd"));
                        sb.setSpan(backgroundColorSpan, foundedIndex, wordThatFounded.length() + foundedIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        searchSpanItems.setBackgroundColorSpan(backgroundColorSpan);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, (int) (itemView.getY() + finalHeightOfBeforeText - (finalOneLineHeight / 3)));
                            }
                        }, 100);
                    }
                    // Both lists grow together, keeping match i at index i in each.
                    searchSpanItemsArrayList.add(searchSpanItems);
                    searchYPlaces.add((int) (itemView.getY() + finalHeightOfBeforeText - (finalOneLineHeight / 3)));
                    // richText was given plain measuring text above, so the builder with its spans
                    // is set back and re-measured.
                    richText.setText(sb);
                    richText.measure(View.MeasureSpec.makeMeasureSpec(richText.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                }
            }
        }
    }

    /**
     * Chooses the image source and sizes the image to its aspect ratio with height = width *
     * outHeight / outWidth; 389 px wide and 800 x 600 gives 291 px. RELEASE without online data
     * reads bundled assets, and the other offline cases read an asset URI or a cached file. Online
     * data loads the URL at the placeholder size. Otherwise the image is cached first and the page
     * is restacked when it arrives.
     */
    public void handleShowImage(final String imagePath, final ProgressBar progressBar, final ImageView imageItem, final AbsoluteLayout itemView) {
        String cacheFileName = dataRegister.giveCacheToMe(imagePath);
        if (appMode == BluxSplashActivity.RELEASE && !isOnline) {
            progressBar.setVisibility(View.GONE);
            String assetsaPath = "file:///android_asset/images/" + dataRegister.giveCacheToMe(imagePath);
            AssetManager assetManager = getAssets();
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                InputStream imageStream = assetManager.open(assetsaPath.replace("file:///android_asset/", ""));
                BitmapFactory.decodeStream(imageStream, null, options);
                imageStream.close();
                // Only the size is used from this decode. If opening the asset fails, the image
                // keeps its placeholder height and gets no border.
                imageItem.getLayoutParams().height = imageItem.getLayoutParams().width * options.outHeight / options.outWidth;
                Glide.with(BluxItemActivity.this).load(Uri.parse(assetsaPath)).into(imageItem);
                addBorderForImage(itemView, imageItem);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The wrapper follows the image height, so the blocks stacked after it start below the
            // final size.
            itemView.getLayoutParams().height = imageItem.getLayoutParams().height;
        } else if (cacheFileName != null && !isOnline) {
            progressBar.setVisibility(View.GONE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // imagePath may already be an asset URI. Otherwise the cached copy is read from path +
            // "images/" + cache name, and inJustDecodeBounds reads only its dimensions.
            if (Urichecker.isAssetsUri(imagePath)) {
                AssetManager assetManager = getAssets();
                try {
                    InputStream imageStream = assetManager.open(imagePath.replace("file:///android_asset/", ""));
                    BitmapFactory.decodeStream(imageStream, null, options);
                    imageStream.close();
                    imageItem.getLayoutParams().height = imageItem.getLayoutParams().width * options.outHeight / options.outWidth;
                    Glide.with(BluxItemActivity.this).load(Uri.parse(imagePath)).into(imageItem);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                String cacheFilePath = path + "images/" + cacheFileName;
                BitmapFactory.decodeFile(cacheFilePath, options);
                imageItem.getLayoutParams().height = imageItem.getLayoutParams().width * options.outHeight / options.outWidth;
                Glide.with(BluxItemActivity.this).load(UriUtils.getUriFromStorage(cacheFilePath)).into(imageItem);
            }
            addBorderForImage(itemView, imageItem);
            itemView.getLayoutParams().height = imageItem.getLayoutParams().height;
        } else {
            // Online images load from the URL at the 210-unit placeholder height, with no border.
            if (isOnline) {
                progressBar.setVisibility(View.GONE);
                Glide.with(BluxItemActivity.this).load(Uri.parse(imagePath)).into(imageItem);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // The listener receives the stored file path. The blocks below were stacked with
                // the placeholder height, so once the real height is known updateViewPositions
                // restacks them.
                BitmapUtils.storeItInImagesBitmapSplash(BluxItemActivity.this, dataRegister, imagePath, path, new CacheReadyListener() {
                    @Override
                    public void onImageReady(String sdPath) {
                        progressBar.setVisibility(View.GONE);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(sdPath, options);
                        imageItem.getLayoutParams().height = imageItem.getLayoutParams().width * options.outHeight / options.outWidth;
                        itemView.getLayoutParams().height = imageItem.getLayoutParams().height;
                        Glide.with(BluxItemActivity.this).load(UriUtils.getUriFromStorage(sdPath)).into(imageItem);
                        addBorderForImage(itemView, imageItem);
                        updateViewPositions();
                    }
                });
            }
        }
    }

    /**
     * Adds four 2-unit corner images at the corners of the given view, using its current X, Y and
     * layout size. Call it after that size is final, or the corners sit at the old edges.
     */
    public void addBorderForImage(AbsoluteLayout itemView, View imageItem) {
        ImageView imageBorderTopLeft = new ImageView(this);
        imageBorderTopLeft.setImageResource(R.drawable.rich_item_image_border_top_left);
        itemView.addView(imageBorderTopLeft);
        imageBorderTopLeft.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 2);
        imageBorderTopLeft.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 2);
        imageBorderTopLeft.setX(imageItem.getX());
        imageBorderTopLeft.setY(imageItem.getY());
        ImageView imageBorderTopRight = new ImageView(this);
        imageBorderTopRight.setImageResource(R.drawable.rich_item_image_border_top_right);
        itemView.addView(imageBorderTopRight);
        imageBorderTopRight.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 2);
        imageBorderTopRight.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 2);
        imageBorderTopRight.setX(imageItem.getX() + imageItem.getLayoutParams().width - imageBorderTopRight.getLayoutParams().width);
        imageBorderTopRight.setY(imageItem.getY());
        ImageView imageBorderBottemLeft = new ImageView(this);
        imageBorderBottemLeft.setImageResource(R.drawable.rich_item_image_border_bottom_left);
        itemView.addView(imageBorderBottemLeft);
        imageBorderBottemLeft.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 2);
        imageBorderBottemLeft.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 2);
        imageBorderBottemLeft.setX(imageItem.getX());
        imageBorderBottemLeft.setY(imageItem.getY() + imageItem.getLayoutParams().height - imageBorderBottemLeft.getLayoutParams().height);
        ImageView imageBorderBottemRight = new ImageView(this);
        imageBorderBottemRight.setImageResource(R.drawable.rich_item_image_border_bottom_right);
        itemView.addView(imageBorderBottemRight);
        imageBorderBottemRight.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 2);
        imageBorderBottemRight.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 2);
        imageBorderBottemRight.setX(imageItem.getX() + imageItem.getLayoutParams().width - imageBorderBottemRight.getLayoutParams().width);
        imageBorderBottemRight.setY(imageItem.getY() + imageItem.getLayoutParams().height - imageBorderBottemRight.getLayoutParams().height);
    }

    /**
     * Restacks the wrappers in totalItems from 25 units down. Each wrapper is placed at the
     * running total, which then grows by the wrapper's height plus a 25-unit gap. Example: with 25
     * px units, blocks 60 px and 291 px high are followed by a third block, and the three land at
     * 25, 110 and 426.
     */
    public void updateViewPositions() {
        int totalHeight = (int) ScreenController.getPanelHeightInRelation(panelHeight, 25);
        for (int i = 0; i < totalItems.size(); i++) {
            totalItems.get(i).setY(totalHeight);
            totalHeight = (int) (totalItems.get(i).getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 25) + totalHeight);
        }
        // The card, the scroll content and the card's lower frame follow the new stack.
        descPlace.getLayoutParams().height = (int) (totalHeight + ScreenController.getPanelHeightInRelation(panelHeight, 18));
        scrollBase.getLayoutParams().height = (int) (descPlace.getY() + descPlace.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 20) + (hasTapsell ? panelHeight - bannerMain.getY() : 0));
        imageBottomLeftBorder.setY(descPlace.getY() + descPlace.getLayoutParams().height - imageBottomLeftBorder.getLayoutParams().height);
        imageBottomRightBorder.setY(descPlace.getY() + descPlace.getLayoutParams().height - imageBottomRightBorder.getLayoutParams().height);
        imageBottomBorder.setY(descPlace.getY() + descPlace.getLayoutParams().height - imageBottomBorder.getLayoutParams().height);
        imageLeftBorder.getLayoutParams().height = descPlace.getLayoutParams().height - imageTopBorder.getLayoutParams().height - imageBottomBorder.getLayoutParams().height;
        imageRightBorder.getLayoutParams().height = imageLeftBorder.getLayoutParams().height;
        // Changing LayoutParams fields does not start a new layout by itself, so requestLayout
        // applies the new heights and positions.
        scrollBase.requestLayout();
    }

    /**
     * Back goes to the players first. The first registered VideoDetailViews whose
     * isLargingModeActive() is false gets smallIt(), and the press ends there. Only when none
     * qualifies does the activity handle back. HashMap order decides which player is tried first.
     */
    @Override
    public void onBackPressed() {
        Iterator<Map.Entry<TextureView, VideoDetailViews>> it = totalVideoDetailsView.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<TextureView, VideoDetailViews> pair = it.next();
            VideoDetailViews videoDetailViews = pair.getValue();
            if (!videoDetailViews.isLargingModeActive()) {
                videoDetailViews.smallIt();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Each player gets recycleIt(), and any pending spinner callback is removed so it cannot touch
     * views after destroy.
     */
    @Override
    protected void onDestroy() {
        Iterator<Map.Entry<TextureView, VideoDetailViews>> it = totalVideoDetailsView.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<TextureView, VideoDetailViews> pair = it.next();
            VideoDetailViews videoDetailViews = pair.getValue();
            videoDetailViews.recycleIt();
        }
        rotateHandler.removeCallbacks(rotateRunnable);
        super.onDestroy();
    }

    /**
     * Sends appOnlineId with Abb.getDeviceCode, the version code and Abb.a() through
     * RequestServer.ServerConnectAsync. The parameter keys and the URL come from the Bab, Aaa,
     * Aba, Baa and Aab call chain applied to fixed strings. On success the id of the first entry
     * in the returned array becomes menuId for requestGetLists.
     */
    private void requestGetMenus(String appOnlineId) {
        HashMap<String, String> params = new HashMap<String, String>();
        String key;
        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVZX1t/SmBhPg=="))))));
        // appOnlineId + "" turns a null id into the text "null".
        String value = appOnlineId + "";
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg=="))))));
        value = Abb.getDeviceCode(this);
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg=="))))));
        value = Abb.getVersionCode(this) + "";
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+"))))));
        value = Abb.a();
        params.put(key, value);
        new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVJUGl/PcKBazk9X2JWWmBiUEHCgWt8Xk9sUl51anjCgHVqWEHCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                // The spinner is hidden on any result. SUCCESS with an empty array passes a null
                // menuId on. ERROR shows the server's msg and code, a malformed reply shows BLA-12
                // and a failed connection shows BLA-13. Any other status only hides the spinner.
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("SUCCESS")) {
                        // The reply's array is read under a key from the same call chain, and only
                        // its first element's "id" is used.
                        JSONArray jsonArray = jsonObject.getJSONArray(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVVYGx9Xl9qPg==")))))));
                        String menuId = null;
                        if (jsonArray.length() > 0) {
                            menuId = jsonArray.getJSONObject(0).getString("id");
                        }
                        requestGetLists(menuId);
                    }
                    if (status.equals("ERROR")) {
                        showLoadError(jsonObject.getString("msg"), jsonObject.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError("خطا در دریافت اطلاعات", "BLA-12");

                }
            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
                showLoadError("خطا در دریافت اطلاعات", "BLA-13");
            }
        }).execute();
    }

    /**
     * Sends menuId, which may be null, with the same device, version and Abb.a() values. On
     * success it takes listId from the reply's "id", picks the item from the returned array and
     * rebuilds the page.
     */
    private void requestGetLists(String menuId) {
        HashMap<String, String> params = new HashMap<String, String>();
        String key;
        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXN0XWx9Xl9qPg=="))))));
        String value = menuId;
        params.put(key, value);
        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg=="))))));
        value = Abb.getDeviceCode(this);
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg=="))))));
        value = Abb.getVersionCode(this) + "";
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+"))))));
        value = Abb.a();
        params.put(key, value);
        new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVJUGl/PcKBazhWYGlVWmBiUEHCgWt8Xk9sUl51anjCgHVqWEHCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("SUCCESS")) {
                        hideLoading();
                        JSONArray menuListsJsonArray = jsonObject.getJSONArray(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVFSWzCgnRPaj4=")))))));
                        // An empty "id" is stored as a null listId, and a later retry sends that
                        // null.
                        listId = jsonObject.getString("id");
                        if (listId.isEmpty()) {
                            listId = null;
                        }
                        // Without an itemId, the first item is taken and its id kept. With one,
                        // the matching item is used. If nothing matches, itemIdObject keeps its
                        // previous value, and with none the page stays empty.
                        for (int i = 0; i < menuListsJsonArray.length(); i++) {
                            JSONObject itemJsonObject = menuListsJsonArray.getJSONObject(i);
                            if (itemId == null) {
                                itemId = itemJsonObject.getString("id");
                                itemIdObject = itemJsonObject;
                                break;
                            } else {
                                if (itemJsonObject.getString("id").equals(itemId)) {
                                    itemIdObject = itemJsonObject;
                                    break;
                                }
                            }
                        }
                        // updateITemView needs an item object, so with none the page stays as it
                        // is.
                        if (itemIdObject != null) updateITemView();
                    }
                    if (status.equals("ERROR")) {
                        showLoadError(jsonObject.getString("msg"), jsonObject.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError("خطا در دریافت اطلاعات", "BLA-12");

                }
            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
                showLoadError("خطا در دریافت اطلاعات", "BLA-13");

            }
        }).execute();
    }

    /**
     * Sends one form field with the app id, the field title and value, the device code, the
     * version code and Abb.a(). The button is swapped for the progress bar while the request runs,
     * and every callback path swaps it back. SUCCESS opens the success popup. ERROR, a malformed
     * reply (BLA-12) or a failed connection (BIA23) opens the fail popup with its text set.
     */
    private void serverSendForm(final Activity mainActivity, final AbsoluteLayout sendButton, final ProgressBar progressBar, String appId, String formTitle, String formValue) {
        HashMap<String, String> params = new HashMap<String, String>();
        String key;
        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVZX1t/SmBhPg=="))))));
        String value = appId;
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXTCgE9seFpeasKBQXViPg=="))))));
        value = formTitle;
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXReUGpwYl5qwoFBdWI+"))))));
        value = formValue;
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg=="))))));
        value = BluxAppEvent.getDeviceCode(mainActivity);
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg=="))))));
        value = Abb.getVersionCode(mainActivity) + "";
        params.put(key, value);

        key = new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+"))))));
        value = Abb.a();
        params.put(key, value);
        sendButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PX9wT2t9OHVrfmJNYnNOOFTCglpgbH89X1t8UjtqT0HCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                sendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("SUCCESS")) {
                        successFormDialog.setVisibility(View.VISIBLE);
                    }
                    if (status.equals("ERROR")) {
                        failFormDialog.setVisibility(View.VISIBLE);
                        failDescTextView.setText("خطا در ثبت فرم : " + jsonObject.getString("msg") + " _ " + jsonObject.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    failFormDialog.setVisibility(View.VISIBLE);
                    failDescTextView.setText("خطا در ثبت فرم : خطا در دریافت اطلاعات _ BLA-12");
                }
            }

            @Override
            public void onException(Exception exception) {
                sendButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                failFormDialog.setVisibility(View.VISIBLE);
                failDescTextView.setText("خطا در ثبت فرم : برقراری ارتباط با سرور  _ BIA23");
                exception.printStackTrace();
            }
        }).execute();
    }
    /* serches data */
    class SearchSpanItems {
        /**
         * One search match: the TextView showing it, the builder that holds its spans, the matched
         * word and its start index, and the background span last used to highlight it, which stays
         * null until the match is first highlighted. The arrow handlers remove and add that span
         * on the builder and set the builder back on the view.
         */
        TextView textView;
        SpannableStringBuilder spannableStringBuilder;
        String foundedWord;
        int foundIndex;
        BackgroundColorSpan backgroundColorSpan;

        public SearchSpanItems(TextView textView, SpannableStringBuilder spannableStringBuilder, String foundedWord, int foundIndex) {
            this.textView = textView;
            this.spannableStringBuilder = spannableStringBuilder;
            this.foundedWord = foundedWord;
            this.foundIndex = foundIndex;
        }

        public int getFoundIndex() {
            return foundIndex;
        }

        public void setFoundIndex(int foundIndex) {
            this.foundIndex = foundIndex;
        }

        public TextView getTextView() {
            return textView;
        }

        public SpannableStringBuilder getSpannableStringBuilder() {
            return spannableStringBuilder;
        }

        public String getFoundedWord() {
            return foundedWord;
        }

        public BackgroundColorSpan getBackgroundColorSpan() {
            return backgroundColorSpan;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public void setSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder) {
            this.spannableStringBuilder = spannableStringBuilder;
        }

        public void setFoundedWord(String foundedWord) {
            this.foundedWord = foundedWord;
        }

        public void setBackgroundColorSpan(BackgroundColorSpan backgroundColorSpan) {
            this.backgroundColorSpan = backgroundColorSpan;
        }
    }

    /**
     * A WebView that, on every touch event, asks its parents not to intercept touches, so an
     * enclosing ScrollView does not take the gesture from it.
     */
    public class TouchyWebView extends WebView {

        public TouchyWebView(Context context) {
            super(context);
        }

        public TouchyWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            requestDisallowInterceptTouchEvent(true);
            return super.onTouchEvent(event);
        }

    }
}
