/*
 * Builds the themed app's main menu screen entirely in code, placing every view at absolute
 * coordinates scaled from the panel size, and shows menu items as a two-column scrolling grid with
 * a search filter. Startup picks EDIT, DEMO or RELEASE mode from the launch extras, reads saved
 * settings through DataRegister, and can fetch online items that are merged ahead of the stored
 * ones. In EDIT mode, marker icons open editor components, and onActivityResult saves their
 * answers and rebuilds the grid. Tapping an item opens the list screen, or, for a paid item in a
 * release build, runs the billing chain setupFinish, then mGotInventoryListener, then
 * mPurchaseFinishedListener, which unlocks items and records the payment. Banner touches are
 * reported to a server through the static helpers at the end.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.about.BluxAboutActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.BlockComponent;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.BlockData;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.OnSubmittedMeListener;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.RequestServer;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BluxListActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments.PaymentEvent;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments.ServerAsync;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments.UserDataStore;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.AnalysisBaseActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.RoundedImageView;
import ir.lorlelia.appche.themes.bluxtheme.core.util.IabHelper;
import ir.lorlelia.appche.themes.bluxtheme.core.util.IabResult;
import ir.lorlelia.appche.themes.bluxtheme.core.util.Inventory;
import ir.lorlelia.appche.themes.bluxtheme.core.util.Purchase;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.BitmapUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.DisplayUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ViewUtils;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluxMenuActivity extends AnalysisBaseActivity {
    /**
     * Height of the white title strip under each item image, set in onCreate from 65 panel units;
     * it is added to the image height to give totalItemHeight.
     */
    private int itemPanelHeight;
    /**
     * Width of one grid cell, 226 panel units. The cell image is this width times
     * 1.5269841269841269 tall, both here and in getItemView, so the two sizes stay in step.
     */
    private int widthOfImages;
    TextView menuTitle;
    /**
     * Thin divider bars above and below the menu title. Most vertical positions below the header
     * (loading spinner, error row, scroll view) are measured from line2.
     */
    private AbsoluteLayout line1;
    private AbsoluteLayout line2;
    ScrollView scrollView;
    /**
     * Retry button shown next to loadingError after a failed online fetch; its click is forwarded
     * to loadingError, so both run the same retry path.
     */
    private AbsoluteLayout retryPlace;
    private ImageView loadingImage;
    private TextView loadingError;
    private DataRegister dataRegister;
    RoundedImageView menuImage;
    TextView pageTitle;
    ImageView textMarker;
    /**
     * Current full item list, in display order: after an online fetch the online items come first,
     * then the stored ones. It is rebuilt by updateListByJson and is index-aligned with
     * totalImages.
     */
    ArrayList<MenuItemObject> menuItemObjects = new ArrayList<>();
    private ImageView tagImage;
    EditText searchField;
    AbsoluteLayout scrollBase;
    AbsoluteLayout listLayout;
    /**
     * Item views whose title contains the search filter, kept in the same relative order as
     * totalImages; createList places each view by its index in this list, not by its index in
     * menuItemObjects.
     */
    ArrayList<AbsoluteLayout> showingImages = new ArrayList<>();
    ArrayList<AbsoluteLayout> totalImages = new ArrayList<>();
    /**
     * Price text taken from the inventory query; it stays null until that query succeeds and is
     * passed to storePayment and to the purchase event as it is.
     */
    String priceAmount;
    /**
     * Developer payload of the purchase flow in progress, set just before launchPurchaseFlow;
     * mPurchaseFinishedListener rejects any purchase whose payload differs.
     */
    String randomText;
    /**
     * Becomes true when the local payment store already holds a payment, or when billing finds or
     * completes the purchase; createList draws lock badges only for paid items while it is false,
     * except in the "nnp" case.
     */
    boolean isPurchased = false;
    ImageView loadingcircle;
    /**
     * Size of the area the screen is drawn into: the editor's panel size from extras in EDIT mode,
     * otherwise the device screen. Every size and offset is derived from panelHeight through
     * ScreenController.getPanelHeightInRelation.
     */
    public int panelHeight;
    public int panelWidth;
    /**
     * Gap between grid cells and above each row, 21 panel units; it also sets the left margin of
     * the first column.
     */
    private int stepWidth;
    /**
     * Full cell height, image plus title strip; for example, with 226 and 65 units it is (int)(226
     * × 1.5269841269841269 + 65) = (int)(345.10 + 65) = 410.
     */
    private int totalItemHeight;
    private AbsoluteLayout viewRoot;
    /**
     * Header color string from DataRegister; it is passed to BluxSplashActivity.updateColors and
     * used by updateColors here to work out a readable foreground color.
     */
    String storedSplashColor;
    /**
     * Spins loadingImage by 6 degrees every 25 ms, which is 240 degrees a second. The runnable
     * reposts itself only while loadingImage is VISIBLE, so hiding the image is enough to end the
     * loop.
     */
    Handler rotateHandler = new Handler();
    Runnable rotateRunnable = new Runnable() {

        @Override
        public void run() {
            loadingImage.setRotation(loadingImage.getRotation() + 6);
            if (loadingImage.getVisibility() == View.VISIBLE)
                rotateHandler.postDelayed(rotateRunnable, 25);
        }
    };
    /**
     * Header image frame; it starts at zero size and is handed to BluxSplashActivity.updateColors
     * together with the other header layers.
     */
    private AbsoluteLayout splashImageBorder;
    /**
     * The three lock views (background, tinted color layer, lock icon) of every locked cell in the
     * current grid. createList clears and refills them, and a successful purchase hides them all
     * at once without rebuilding the grid.
     */
    ArrayList<ImageView> lockBgs = new ArrayList<>();
    ArrayList<ImageView> lockColors = new ArrayList<>();
    ArrayList<ImageView> lockIcons = new ArrayList<>();
    /**
     * Full-screen overlays built once in onCreate by getPopup and getLoading and then only toggled
     * between VISIBLE and GONE by the billing callbacks; failDescTextView is rewritten with a
     * specific error text before the fail dialog is shown.
     */
    AbsoluteLayout successPurchaseDialog;
    AbsoluteLayout loadingDialog;
    AbsoluteLayout failPurchaseDialog;
    TextView failTitleTextView;
    TextView failDescTextView;
    TextView successTitleTextView;
    TextView successDescTextView;
    private long startAppTime;
    private AbsoluteLayout splashBackgroundColor;
    private AbsoluteLayout splashBackgroundHover;
    private ImageView splashBackgroundImage;
    private ImageView adMarker;
    /**
     * Ad banner plus a same-size transparent layer stacked on top of it. The layer's touch
     * listener reports the ad event in RELEASE mode and returns false, so the touch is not
     * consumed: it goes on to the banner beneath, and later events of the same gesture are not
     * delivered to the layer, which means one report per touch.
     */
    TapsellBannerView bannerMain;
    AbsoluteLayout bannerMainClick;
    /**
     * Editor app id and build time, read from extras only when not in RELEASE mode; appId is
     * forwarded to the about and list screens, and buildTime to the category editor.
     */
    long appId;
    /**
     * Storage path from the launch extras, used in every mode to open DataRegister and passed on
     * to child screens.
     */
    String path;
    /**
     * Whether the banner is shown, taken from the stored "adad" flag being exactly "true"; it
     * stays false when that lookup throws. It also decides how much bottom space updateList leaves
     * under the grid.
     */
    boolean hasTapsell;
    /**
     * Billing market key; it falls back to "BAZAAR" when nothing is stored. It goes to
     * IabHelper.startSetup and is mapped to a display name by getMarketName.
     */
    private String iapMarket;
    String appOnlineId;
    /**
     * True only when the stored "hasOnline" value equals "true"; it drives the online fetch at
     * startup and how updateList places the scroll view around the loading spinner.
     */
    boolean hasOnline;
    ArrayList<String> skuList = new ArrayList<>();
    /**
     * The single product id checked and bought by the billing chain; owning it unlocks every paid
     * item.
     */
    String skuName = "blux_gold";
    long buildTime;
    /**
     * Bottom edge of the header; the search box, and through it line1, the title and the grid, are
     * placed relative to this value.
     */
    private float defaultBannerY;
    /**
     * First billing step, started by runBazaar. On success it asks for inventory with product
     * details for the one SKU, which continues in mGotInventoryListener; on failure it shows the
     * fail dialog with code CMA2, hides the loading overlay and stops its spinner.
     */
    IabHelper.OnIabSetupFinishedListener setupFinish = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // mHelper is nulled in onDestroy, so a callback that arrives after the activity is
            // gone takes the failure branch.
            if (mHelper != null && result.isSuccess()) {
                skuList.clear();
                skuList.add(skuName);
                mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
            } else {
                successPurchaseDialog.setVisibility(View.GONE);
                failDescTextView.setText("کد خطا : CMA2،\nدر صورت وجود مشکل با پشتیبانی تماس بگیرید.");
                failPurchaseDialog.setVisibility(View.VISIBLE);
                loadingDialog.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);
            }
        }
    };
    private String rsaKey;
    public IabHelper mHelper;
    /**
     * Second billing step: reads the price, then either restores an existing purchase or starts a
     * new purchase flow. Query failure, or a helper already disposed, shows CMA3.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper != null && !result.isFailure()) {
                try {
                    // When the price lookup throws, the CMA7 error is shown but the method goes
                    // on, so the ownership check below still runs and may still restore or launch
                    // a purchase.
                    priceAmount = inventory.getSkuDetails(skuName).getPrice();
                } catch (Exception e) {
                    e.printStackTrace();

                    successPurchaseDialog.setVisibility(View.GONE);
                    failDescTextView.setText("کد خطا : CMA7،\nدر صورت وجود مشکل با پشتیبانی تماس بگیرید.");
                    failPurchaseDialog.setVisibility(View.VISIBLE);
                    loadingDialog.setVisibility(View.GONE);
                    handler.removeCallbacks(runnable);
                }

                // Starts false, so if hasPurchase throws (CMA9) the else branch below launches a
                // new purchase flow.
                boolean alreadyPurchased = false;
                try {
                    alreadyPurchased = inventory.hasPurchase(skuName);
                } catch (Exception e) {
                    e.printStackTrace();

                    successPurchaseDialog.setVisibility(View.GONE);
                    failDescTextView.setText("کد خطا : CMA9،\nدر صورت وجود مشکل با پشتیبانی تماس بگیرید.");
                    failPurchaseDialog.setVisibility(View.VISIBLE);
                    loadingDialog.setVisibility(View.GONE);
                    handler.removeCallbacks(runnable);
                }
                // The SKU is already owned: record it as a payment, mark the app as purchased,
                // hide every lock badge, and show the success dialog instead of launching a flow.
                if (alreadyPurchased) {
                    storePayment(inventory.getPurchase(skuName));

                    isPurchased = true;
                    try {
                        for (int i = 0; i < lockBgs.size(); i++)
                            lockBgs.get(i).setVisibility(View.GONE);
                        for (int i = 0; i < lockColors.size(); i++)
                            lockColors.get(i).setVisibility(View.GONE);
                        for (int i = 0; i < lockIcons.size(); i++)
                            lockIcons.get(i).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    successPurchaseDialog.setVisibility(View.VISIBLE);
                    failPurchaseDialog.setVisibility(View.GONE);
                    loadingDialog.setVisibility(View.GONE);
                    handler.removeCallbacks(runnable);
                } else {
                    // A fresh payload per attempt: a random UUID with its dashes removed, 32 hex
                    // characters. It is kept in randomText so the finished purchase can be matched
                    // to this flow.
                    String uuid = UUID.randomUUID().toString();
                    randomText = uuid.replace("-", "");
                    // The market's result comes back through onActivityResult with RC_REQUEST and
                    // is handed to mHelper.handleActivityResult, which then calls
                    // mPurchaseFinishedListener.
                    mHelper.launchPurchaseFlow(BluxMenuActivity.this, skuName, RC_REQUEST, mPurchaseFinishedListener, randomText);
                }
            } else {
                successPurchaseDialog.setVisibility(View.GONE);
                failDescTextView.setText("کد خطا : CMA3،\nدر صورت وجود مشکل با پشتیبانی تماس بگیرید.");
                failPurchaseDialog.setVisibility(View.VISIBLE);
                loadingDialog.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);
            }
        }
    };
    /**
     * Request code for the purchase flow; it differs from the editor request codes (342, 5334,
     * 6454, 31855) handled in onActivityResult.
     */
    static final int RC_REQUEST = 356456;
    /**
     * Final billing step. The condition is ordered so purchase is dereferenced only after result
     * reports success; a missing helper, a failed result or a payload that differs from randomText
     * all show the generic failure text.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (mHelper == null || result.isFailure() || !randomText.equals(purchase.getDeveloperPayload())) {

                successPurchaseDialog.setVisibility(View.GONE);
                failDescTextView.setText("خرید انجام نشد،در صورت وجود مشکل با پشتیبانی تماس بگیرید.");
                failPurchaseDialog.setVisibility(View.VISIBLE);
                loadingDialog.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);
            } else {
                // Set before the lock views are hidden, so any later grid rebuild in RELEASE also
                // skips the "pyp"/"fmb" lock badges.
                isPurchased = true;

                try {
                    for (int i = 0; i < lockBgs.size(); i++)
                        lockBgs.get(i).setVisibility(View.GONE);
                    for (int i = 0; i < lockColors.size(); i++)
                        lockColors.get(i).setVisibility(View.GONE);
                    for (int i = 0; i < lockIcons.size(); i++)
                        lockIcons.get(i).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Recorded before the dialogs change so the payment is stored even if the user
                // leaves at once; storePayment also starts the upload.
                storePayment(purchase);
                // The purchase analytics event is stored only in release builds that already have
                // an app database id.
                if (appMode == BluxSplashActivity.RELEASE && BlockData.getAppDbId(BluxMenuActivity.this) != null) {
                    BluxUserDataStore bluxUserDataStore = new BluxUserDataStore(BluxMenuActivity.this);
                    // The double-brace HashMap is an anonymous subclass that captures purchase and
                    // priceAmount; price is put as it is and may be null when the price lookup
                    // failed.
                    bluxUserDataStore.storeEvent(new BluxAppEvent(BluxMenuActivity.this, "BluxMenu", "Purchase", new HashMap<String, String>() {{
                        put("orderId", purchase.getOrderId());
                        put("price", priceAmount);
                    }}));
                }

                successPurchaseDialog.setVisibility(View.VISIBLE);
                failPurchaseDialog.setVisibility(View.GONE);
                loadingDialog.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);
            }
        }
    };
    /**
     * Spins the billing overlay's loadingcircle by 10 degrees every 50 ms. Unlike rotateRunnable
     * it reposts without any stop condition, so every path that hides loadingDialog also calls
     * removeCallbacks, and onDestroy does the same.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadingcircle.setRotation(loadingcircle.getRotation() + 10);
            handler.postDelayed(this, 50);
        }
    };

    // Hex modulus of the public key in the app's signing certificate
    private String getCertificateSHA1Fingerprint() {

        PackageManager pm = this.getPackageManager();

        String packageName = this.getPackageName();

        int flags = PackageManager.GET_SIGNATURES;

        PackageInfo packageInfo = null;
        try {
            // A missing package only logs here; packageInfo then stays null for the next line.
            packageInfo = pm.getPackageInfo(packageName,
                    flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signer certificate is examined.
        byte[] cert = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            // "X509" is the certificate type name accepted by CertificateFactory for DER-encoded
            // certificates such as the signature bytes.
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        // The cast assumes an RSA signing key; any other key type throws ClassCastException out of
        // this method.
        RSAPublicKey pub = (RSAPublicKey) c.getPublicKey();
        // BigInteger.toString(16) gives lowercase hex with no leading zeros and no PEM framing;
        // onCreate compares this exact text with the "cfier" metadata value.
        String publicKeyPEM = pub.getModulus().toString(16);
        return publicKeyPEM;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A width extra marks an editor launch (EDIT) with its own panel size; otherwise a
        // "release" extra picks RELEASE and anything else DEMO, and both of those use the full
        // screen size.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ScreenController.widthKey)) {
            appMode = BluxSplashActivity.EDIT;
            panelWidth = getIntent().getExtras().getInt(ScreenController.widthKey);
            panelHeight = getIntent().getExtras().getInt(ScreenController.heightKey);
        } else {
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("release"))
                appMode = BluxSplashActivity.RELEASE;
            else
                appMode = BluxSplashActivity.DEMO;
            panelWidth = DisplayUtils.getScreenWidth(this);
            panelHeight = DisplayUtils.getScreenHeight(this);
        }

        // DEMO and EDIT launches are expected to carry appId and buildTime; getExtras() is
        // dereferenced without a null check here.
        if (appMode != BluxSplashActivity.RELEASE) {
            appId = getIntent().getExtras().getLong("appId");
            buildTime = getIntent().getExtras().getLong("buildTime");
        }

        // Any payment already in the local store unlocks paid items before the grid is first
        // drawn.
        UserDataStore userDataStore = new UserDataStore(this);
        if (userDataStore.getPayments(true).size() != 0) {
            isPurchased = true;
        }

        startAppTime = System.currentTimeMillis();
        setContentView(R.layout.bluex);
        LoadFonts.loadFont(this);

        // Release builds compare the signing key modulus with the "cfier" manifest metadata. A
        // mismatch, or any exception such as missing metadata, ends the activity with an "invalid
        // version" toast and returns before any view or data is set up.
        if (appMode == BluxSplashActivity.RELEASE) {
            String appKey = getCertificateSHA1Fingerprint();
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                String myApiKey = bundle.getString("cfier");
                if (!myApiKey.equals(appKey)) {
                    finish();
                    Toast.makeText(this, "نسخه نامعتبر است", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                finish();
                Toast.makeText(this, "نسخه نامعتبر است", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The path extra is read in every mode; the remaining settings below all come from the
        // DataRegister opened on it.
        path = getIntent().getExtras().getString("path");
        dataRegister = new DataRegister(this, path);

        appOnlineId = dataRegister.giveItToMe("appOnlineId");
        rsaKey = dataRegister.giveItToMe("iapShenase");
        iapMarket = dataRegister.giveItToMe("iapMarket");
        if (iapMarket == null) iapMarket = "BAZAAR";
        storedSplashColor = dataRegister.giveItToMe("splash_color");
        // A missing "adad" value makes the comparison throw; the exception is only logged and
        // hasTapsell keeps its default false.
        try {
            hasTapsell = dataRegister.giveItToMe("adad").equals("true");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String storedMenuTitle = dataRegister.giveItToMe("menu_title");
        String storedMenuData = dataRegister.giveItToMe("menu_list_data");

        String hasOnlineDb = dataRegister.giveItToMe("hasOnline");

        hasOnline = false;
        if (hasOnlineDb != null && hasOnlineDb.equals("true"))
            hasOnline = true;
        String storedSplashImage = dataRegister.giveItToMe("splash_image");

        // Only fills menuItemObjects; item views are built later by updateList("") once the scroll
        // view and sizes exist.
        updateListByJson(storedMenuData);

        viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        viewRoot.setBackgroundColor(Color.parseColor("#e8e8e8"));

        // Empty full-panel layer added first, so it sits under everything else.
        AbsoluteLayout panelBase = new AbsoluteLayout(this);
        viewRoot.addView(panelBase);
        panelBase.getLayoutParams().width = panelWidth;
        panelBase.getLayoutParams().height = panelHeight;
        panelBase.setX(0);
        panelBase.setY(0);

        // Header height is 68 panel units. The layers added to headerPlace below stack in add
        // order: color, image, half-transparent dark hover, image frame, then icon and title on
        // top.
        int headerLayoutHeight = (int) ScreenController.getPanelHeightInRelation(panelHeight, 68);

        AbsoluteLayout headerPlace = new AbsoluteLayout(this);
        viewRoot.addView(headerPlace);
        headerPlace.getLayoutParams().width = panelWidth;
        headerPlace.getLayoutParams().height = headerLayoutHeight;
        headerPlace.setX(0);
        headerPlace.setY(0);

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

        splashImageBorder = new AbsoluteLayout(this);
        headerPlace.addView(splashImageBorder);
        splashImageBorder.getLayoutParams().width = 0;
        splashImageBorder.getLayoutParams().height = 0;
        splashImageBorder.setX(0);
        splashImageBorder.setY(0);

        // Shadow strip, 7 units tall, placed just under the header's bottom edge.
        ImageView imageHeaderBorder = new ImageView(this);
        imageHeaderBorder.setScaleType(ImageView.ScaleType.FIT_XY);
        imageHeaderBorder.setImageResource(R.drawable.header_shadow);
        viewRoot.addView(imageHeaderBorder);
        imageHeaderBorder.getLayoutParams().width = panelWidth;
        imageHeaderBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 7);
        imageHeaderBorder.setX(0);
        imageHeaderBorder.setY(headerPlace.getY() + headerPlace.getLayoutParams().height);

        // Spinner placed at Y 0 and hidden; showLoading moves it 34 units below line2 before
        // making it visible.
        loadingImage = new ImageView(this);
        loadingImage.setVisibility(View.GONE);
        loadingImage.setImageResource(R.drawable.blux_loading);
        viewRoot.addView(loadingImage);
        loadingImage.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 64);
        loadingImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 64);
        loadingImage.setX((panelWidth / 2) - (loadingImage.getLayoutParams().width / 2));
        loadingImage.setY(0);

        loadingError = new TextView(this);
        loadingError.setTextColor(Color.parseColor("#323c3f"));
        loadingError.setText("تلاش مجدد");
        loadingError.setVisibility(View.GONE);
        loadingError.setTypeface(LoadFonts.sansReg);
        loadingError.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        viewRoot.addView(loadingError);
        // measure(0, 0) measures with UNSPECIFIED specs, so the measured size is the text's
        // natural size; that is what the centering math below uses.
        loadingError.measure(0, 0);
        loadingError.setX((panelWidth / 2) - (loadingImage.getMeasuredWidth() / 2));
        loadingError.setY(loadingImage.getY() + (loadingImage.getLayoutParams().height / 2) - (loadingError.getMeasuredHeight() / 2));

        // Retry shows the spinner again and repeats the online request with the same appOnlineId.
        loadingError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                requestOnlineData(appOnlineId);
            }
        });

        retryPlace = new AbsoluteLayout(this);
        retryPlace.setBackgroundResource(R.drawable.retry_online);
        retryPlace.setVisibility(View.GONE);
        viewRoot.addView(retryPlace);
        // Height is fixed first; the width is set further down, once the label has been measured.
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
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        retryPlace.addView(buttonText);
        buttonText.measure(0, 0);
        // The label is vertically centered in the button and then nudged up by 3 units.
        buttonText.setY((retryPlace.getLayoutParams().height / 2) - (buttonText.getMeasuredHeight() / 2) - ScreenController.getPanelHeightInRelation(panelHeight, 3));
        // Button width is the label's width plus 18 units of padding on each side; for example, a
        // 120-pixel label with 18 units mapping to 18 pixels gives 156.
        retryPlace.getLayoutParams().width = (int) (buttonText.getMeasuredWidth() + (ScreenController.getPanelHeightInRelation(panelHeight, 18) * 2));
        retryPlace.setX((panelWidth / 2) - (retryPlace.getLayoutParams().width / 2));
        buttonText.setX((retryPlace.getLayoutParams().width / 2) - (buttonText.getMeasuredWidth() / 2) - ScreenController.getPanelHeightInRelation(panelHeight, 2));

        menuImage = new RoundedImageView(this);
        headerPlace.addView(menuImage);
        menuImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 32);
        menuImage.getLayoutParams().width = menuImage.getLayoutParams().height;
        // Square header image, 32 units, placed 30 units in from the right edge and vertically
        // centered in the header.
        menuImage.setX(panelWidth - menuImage.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight, 30));
        menuImage.setY((headerPlace.getLayoutParams().height / 2) - (menuImage.getLayoutParams().height / 2));

        tagImage = new ImageView(this);
        tagImage.setImageResource(R.drawable.blux_tag_icon);
        headerPlace.addView(tagImage);
        tagImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 30);
        tagImage.getLayoutParams().width = tagImage.getLayoutParams().height;
        tagImage.setX(ScreenController.getPanelHeightInRelation(panelHeight, 15));
        tagImage.setY((headerPlace.getLayoutParams().height / 2) - (tagImage.getLayoutParams().height / 2));

        // The tag icon opens the about screen only outside the editor; it passes the same mode and
        // path extras that showItem uses.
        if (appMode != BluxSplashActivity.EDIT) {
            tagImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(BluxMenuActivity.this, BluxAboutActivity.class);
                    if (appMode == BluxSplashActivity.RELEASE) {
                        i.putExtra("release", "release");
                    } else {
                        i.putExtra("appId", appId);
                    }
                    i.putExtra("path", getIntent().getExtras().getString("path"));
                    startActivity(i);
                }
            });
        }

        String storedSplashText = dataRegister.giveItToMe("splash_text");

        pageTitle = new TextView(this);
        pageTitle.setTextColor(Color.WHITE);
        pageTitle.setText(storedSplashText);
        pageTitle.setSingleLine();
        pageTitle.setEllipsize(TextUtils.TruncateAt.END);
        pageTitle.setGravity(Gravity.RIGHT | Gravity.TOP);
        pageTitle.setTypeface(LoadFonts.sansReg);
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        headerPlace.addView(pageTitle);
        pageTitle.measure(0, 0);
        pageTitle.getLayoutParams().height = headerPlace.getLayoutParams().height;
        // The title spans the gap between the tag icon and the header image. It starts 20 units
        // after the icon, and its width leaves a further 20 units before menuImage, so the right
        // end is menuImage.getX() minus 20 units.
        pageTitle.getLayoutParams().width = (int) (menuImage.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 40) - tagImage.getLayoutParams().width - tagImage.getX());
        pageTitle.setY((headerPlace.getLayoutParams().height / 2) - (pageTitle.getMeasuredHeight() / 2));
        pageTitle.setX(tagImage.getX() + tagImage.getLayoutParams().width + ScreenController.getPanelHeightInRelation(panelHeight, 20));

        defaultBannerY = headerPlace.getY() + headerPlace.getLayoutParams().height;

        // The search box is added hidden, but its Y position still anchors line1, and with it the
        // menu title and the grid.
        AbsoluteLayout searchBox = new AbsoluteLayout(this);
        searchBox.setVisibility(View.GONE);
        searchBox.setBackgroundColor(Color.parseColor("#f8f8f8"));
        viewRoot.addView(searchBox);
        searchBox.getLayoutParams().width = panelWidth - (int) ScreenController.getPanelHeightInRelation(panelHeight, 40);
        searchBox.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 73);
        searchBox.setX((panelWidth / 2) - (searchBox.getLayoutParams().width / 2));
        searchBox.setY(defaultBannerY + ScreenController.getPanelHeightInRelation(panelHeight, 30));

        ImageView searchImage = new ImageView(this);
        searchImage.setImageResource(R.drawable.blux_search);
        searchBox.addView(searchImage);
        searchImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 28);
        searchImage.getLayoutParams().width = searchImage.getLayoutParams().height;
        searchImage.setX(searchBox.getLayoutParams().width - searchImage.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight, 46));
        searchImage.setY((searchBox.getLayoutParams().height / 2) - (searchImage.getLayoutParams().height / 2));

        searchField = new EditText(this);
        searchField.setBackgroundColor(Color.TRANSPARENT);
        searchField.setTextColor(Color.parseColor("#525b62"));
        searchField.setHintTextColor(Color.parseColor("#a1a1a8"));
        searchField.setHint("جستجو ...");
        searchField.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        searchField.setTypeface(LoadFonts.sansReg);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        searchBox.addView(searchField);
        searchField.getLayoutParams().width = (int) (searchImage.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 10));
        searchField.getLayoutParams().height = searchBox.getLayoutParams().height;
        searchField.setY(0);
        searchField.setX(0);

        // In the editor the field cannot take focus, so the preview's grid cannot be filtered by
        // typing.
        if (appMode == BluxSplashActivity.EDIT) {
            searchField.setFocusable(false);
        }

        bannerMain = new TapsellBannerView(this, TapsellBannerType.BANNER_320x50, "YOUR_TAPSELL_ZONE_ID");
        bannerMainClick = new AbsoluteLayout(this);
        // Touch reports are sent only in RELEASE mode; returning false keeps the touch flowing to
        // the banner underneath.
        bannerMainClick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (appMode == BluxSplashActivity.RELEASE)
                    serverHandleAdEvent(BluxMenuActivity.this, AdTypes.BANNER);
                return false;
            }
        });
        viewRoot.addView(bannerMain);
        viewRoot.addView(bannerMainClick);
        bannerMain.setBackgroundColor(Color.parseColor("#88aaaaaa"));
        line1 = new AbsoluteLayout(this);
        line1.setBackgroundColor(Color.parseColor("#b3b5b7"));
        viewRoot.addView(line1);
        line1.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 80);
        line1.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 3);
        line1.setX((panelWidth / 2) - (line1.getLayoutParams().width / 2));
        // line1 shares the search box's Y, 30 units below the header; line2 sits 53 units lower,
        // and the title is centered between them.
        line1.setY(searchBox.getY());

        menuTitle = new TextView(this);
        menuTitle.setTextColor(Color.parseColor("#2a3538"));
        menuTitle.setText(storedMenuTitle);
        menuTitle.setGravity(Gravity.CENTER | Gravity.TOP);
        menuTitle.setTypeface(LoadFonts.sansBold);
        menuTitle.setSingleLine(true);
        menuTitle.setEllipsize(TextUtils.TruncateAt.END);
        menuTitle.setSelected(true);
        menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * ScreenController.getPanelHeightInRelation(panelHeight, 22));
        viewRoot.addView(menuTitle);
        menuTitle.measure(0, 0);
        menuTitle.setX((panelWidth / 2) - (menuTitle.getMeasuredWidth() / 2));

        line2 = new AbsoluteLayout(this);
        line2.setBackgroundColor(Color.parseColor("#b3b5b7"));
        viewRoot.addView(line2);
        line2.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 80);
        line2.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 3);
        line2.setX((panelWidth / 2) - (line2.getLayoutParams().width / 2));
        line2.setY(line1.getY() + ScreenController.getPanelHeightInRelation(panelHeight, 53));

        // Centers the title in the gap between the lines: line1 bottom plus half the gap minus
        // half the text height. For example, line1 at 100 with height 3 and line2 at 153 gives a
        // gap of 50, so a 30-pixel title goes at 103 + 25 − 15 = 113.
        menuTitle.setY(line1.getY() + line1.getLayoutParams().height + ((line2.getY() - line1.getY() - line1.getLayoutParams().height) / 2) - (menuTitle.getMeasuredHeight() / 2));

        // The title keeps its natural width unless that exceeds the panel width minus 10 units on
        // each side; in that case it is clamped and ellipsized at the end, then centered again.
        int fixWidth = panelWidth - (int) ScreenController.getPanelHeightInRelation(panelHeight, 10) * 2;
        if (menuTitle.getMeasuredWidth() < fixWidth)
            menuTitle.getLayoutParams().width = menuTitle.getMeasuredWidth();
        else
            menuTitle.getLayoutParams().width = fixWidth;
        menuTitle.setX((panelWidth / 2) - (menuTitle.getLayoutParams().width / 2));

        textMarker = new ImageView(this);
        // The tag string identifies this marker as the title picker to whatever inspects the view
        // tree.
        textMarker.setTag("menuTitlePicker");
        textMarker.setImageResource(R.drawable.marker_top_right);
        viewRoot.addView(textMarker);
        textMarker.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 80);
        textMarker.getLayoutParams().width = textMarker.getLayoutParams().height;
        updateTitleMarker();

        if (appMode != BluxSplashActivity.EDIT) {
            textMarker.setVisibility(View.GONE);
        }

        // The marker's position is written as a JSON string into viewRoot's tag; it is read before
        // the marker is hidden outside EDIT, so the values are the same in every mode.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("x", textMarker.getX());
            jsonObject.put("y", textMarker.getY());
            viewRoot.setTag(jsonObject.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Opens the external text chooser with the current title as its default; the reply arrives
        // in onActivityResult with code 342.
        textMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title", "متن صفحه اصلی");
                    jsonObject.put("default", menuTitle.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent();
                i.setAction("ir.lorlelia.appche.component.choose_text.ChooseTextComponent");
                i.putExtra("data", jsonObject.toString());
                startActivityForResult(i, 342);
            }
        });

        scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setScrollbarFadingEnabled(false);
        ViewUtils.setScrollbarColor(this, scrollView);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        viewRoot.addView(scrollView);
        scrollView.getLayoutParams().width = (int) (panelWidth - ScreenController.getPanelHeightInRelation(panelHeight, 10));
        scrollView.setX((panelWidth / 2) - (scrollView.getLayoutParams().width / 2));
        scrollView.setY(line2.getY() + line2.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));

        ImageView categoriesMarker = new ImageView(this);
        categoriesMarker.setImageResource(R.drawable.marker_top_left);
        viewRoot.addView(categoriesMarker);
        categoriesMarker.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 80);
        categoriesMarker.getLayoutParams().width = categoriesMarker.getLayoutParams().height;
        categoriesMarker.setX(scrollView.getX());
        categoriesMarker.setY(scrollView.getY() - categoriesMarker.getLayoutParams().height - ScreenController.getPanelHeightInRelation(panelHeight, 21));

        if (appMode != BluxSplashActivity.EDIT) {
            categoriesMarker.setVisibility(View.GONE);
        }

        // Sends the category editor all current items, split into offline and online arrays by
        // their online flag, plus the app's online settings; the edited lists come back with code
        // 5334.
        categoriesMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title", "دسته بندی های برنامه");
                    jsonObject.put("default", menuTitle.getText());
                    JSONArray jsonArrayOffline = new JSONArray();
                    JSONArray jsonArrayOnline = new JSONArray();
                    for (int i = 0; i < menuItemObjects.size(); i++) {
                        JSONObject menuJson = new JSONObject();
                        menuJson.put("id", menuItemObjects.get(i).getId());
                        menuJson.put("title", menuItemObjects.get(i).getTitle());
                        menuJson.put("image", menuItemObjects.get(i).getImageData());
                        menuJson.put("iap", menuItemObjects.get(i).isIap());
                        menuJson.put("online", menuItemObjects.get(i).isOnline());
                        if (menuItemObjects.get(i).isOnline())
                            jsonArrayOnline.put(menuJson);
                        else
                            jsonArrayOffline.put(menuJson);
                    }
                    jsonObject.put("listOffline", jsonArrayOffline);
                    jsonObject.put("listOnline", jsonArrayOnline);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent();
                i.setAction("ir.lorlelia.appche.component.choose_category.ChooseMenuComponent");
                i.putExtra("data", jsonObject.toString());
                i.putExtra("buildTime", buildTime);
                i.putExtra("hasOnline", hasOnline);
                i.putExtra("appOnlineId", appOnlineId);
                i.putExtra("package", getPackageName());
                startActivityForResult(i, 5334);
            }
        });

        // Grid metrics shared by updateList and createList: 226-unit cells, 21-unit gaps and a
        // 65-unit title strip.
        widthOfImages = (int) ScreenController.getPanelHeightInRelation(panelHeight, 226);
        stepWidth = (int) ScreenController.getPanelHeightInRelation(panelHeight, 21);
        itemPanelHeight = (int) ScreenController.getPanelHeightInRelation(panelHeight, 65);
        totalItemHeight = (int) ((widthOfImages * 1.5269841269841269) + itemPanelHeight);
        // Each edit rebuilds every item view with the trimmed text as filter; a programmatic
        // setText("") elsewhere uses this same path to refresh the grid.
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                updateList(text.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The banner is sized in dp like a real 320×50 ad, then scaled by panelHeight over the
        // real screen height so it keeps its proportion inside a smaller editor panel.
        bannerMain.getLayoutParams().height = DisplayUtils.dpToPx(50);
        bannerMain.getLayoutParams().width = DisplayUtils.dpToPx(320);
        bannerMainClick.getLayoutParams().height = bannerMain.getLayoutParams().height;
        bannerMainClick.getLayoutParams().width = bannerMain.getLayoutParams().width;

        float scale = (panelHeight * 1f) / (ScreenController.screenHeight);
        bannerMain.setScaleX(scale);
        bannerMain.setScaleY(scale);
        bannerMainClick.setScaleX(scale);
        bannerMainClick.setScaleY(scale);

        // setScale shrinks around the view's center while the layout box stays full size, so X and
        // Y are shifted by half the shrink. For example, a 640-pixel box at scale 0.5 is shrunk by
        // 320 and placed at panelWidth/2 − 160 − 160; its visible 320 pixels then center on
        // panelWidth/2, and its visible bottom lands exactly on panelHeight.
        float shrinkWidth = DisplayUtils.dpToPx(320) - ((DisplayUtils.dpToPx(320) * scale));
        float shrinkHeight = DisplayUtils.dpToPx(50) - ((DisplayUtils.dpToPx(50) * scale));

        bannerMain.setX((panelWidth / 2) - ((DisplayUtils.dpToPx(320) * scale) / 2) - shrinkWidth / 2);
        bannerMain.setY((panelHeight) - ((DisplayUtils.dpToPx(50) * scale)) - shrinkHeight / 2);
        bannerMainClick.setX(bannerMain.getX());
        bannerMainClick.setY(bannerMain.getY());

        bannerMain.measure(0, 0);
        bannerMainClick.measure(0, 0);

        adMarker = new ImageView(this);
        adMarker.setImageResource(R.drawable.marker_top_left);
        viewRoot.addView(adMarker);

        adMarker.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 80);
        adMarker.getLayoutParams().width = adMarker.getLayoutParams().height;

        // The ad marker is offset from the banner's top-left corner by its own size, right and up.
        adMarker.setX(bannerMain.getX() + adMarker.getLayoutParams().width);
        adMarker.setY(bannerMain.getY() - adMarker.getLayoutParams().width);

        if (appMode != BluxSplashActivity.EDIT) {
            adMarker.setVisibility(View.GONE);
        }

        // Without ads the banner and its touch layer are hidden, and the marker drops to the
        // bottom edge of the panel.
        if (!hasTapsell) {
            bannerMain.setVisibility(View.GONE);
            bannerMainClick.setVisibility(View.GONE);
            bannerMain.hideBannerView();
            adMarker.setY(panelHeight - adMarker.getLayoutParams().width);
        } else {
            bannerMain.setVisibility(View.VISIBLE);
            bannerMainClick.setVisibility(View.VISIBLE);
            bannerMain.loadAd(this, BluxApplication.getTablighgahStandard(BluxMenuActivity.this), TapsellBannerType.BANNER_320x50);
            bannerMain.showBannerView();
        }

        adMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title", "تبلیغات کلیکی تپسل");
                    jsonObject.put("desc", "آیا مایل به درآمدزایی با استفاده از سیستم تبلیغات کلیکی تپسل هستید ؟");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent();
                i.setAction("ir.lorlelia.appche.component.confirm.ConfirmComponent");
                i.putExtra("data", jsonObject.toString());
                startActivityForResult(i, 6454);
            }
        });

        // With a "banner" extra all markers are hidden and the banner is given a fixed 482×72-unit
        // box, unscaled, centered on the bottom edge.
        if (getIntent().hasExtra("banner")) {
            textMarker.setVisibility(View.GONE);
            categoriesMarker.setVisibility(View.GONE);
            adMarker.setVisibility(View.GONE);
            bannerMain.hideBannerView();
            bannerMainClick.setVisibility(View.GONE);
            bannerMain.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 72);
            bannerMain.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 482);
            bannerMain.setScaleX(1);
            bannerMain.setScaleY(1);
            bannerMain.setX((panelWidth / 2) - (bannerMain.getLayoutParams().width / 2));
            bannerMain.setY((panelHeight) - (bannerMain.getLayoutParams().height));
        }

        BluxSplashActivity.updateColors(
                panelWidth,
                panelHeight,
                this,
                storedSplashColor,
                storedSplashText,
                storedSplashImage,
                splashBackgroundColor,
                splashBackgroundHover,
                splashBackgroundImage,
                appMode,
                dataRegister, path,
                menuImage,
                pageTitle,
                splashImageBorder,
                null);

        // Done after updateColors so the tag icon takes the title color that call has just set.
        tagImage.setColorFilter(pageTitle.getCurrentTextColor());

        // Builds the grid for the first time, with an empty filter that matches every title.
        updateList("");
        // The popups are built after the grid, so they are added above it; each returns [overlay,
        // title, description], and the billing code later rewrites the description.
        View[] sucessViews = getPopup(viewRoot, this, panelWidth, panelHeight, "تبریک", "خرید شما با موفقیت ثبت شد،\nمی توانید بدون محدودیت از برنامه استفاده کنید.", R.drawable.dialog_view_round_green);
        successPurchaseDialog = (AbsoluteLayout) sucessViews[0];
        successTitleTextView = (TextView) sucessViews[1];
        successDescTextView = (TextView) sucessViews[2];

        // The fail dialog's texts include getMarketName(), so iapMarket must be set before this
        // point.
        View[] failViews = getPopup(viewRoot, this, panelWidth, panelHeight, "خطا در ارتباط با " + getMarketName(), "لاگین بودن در " + getMarketName() + " را بررسی کنید،\nدر صورت وجود مشکل با پشتیبانی تماس بگیرید.", R.drawable.dialog_view_round_red);
        failPurchaseDialog = (AbsoluteLayout) failViews[0];
        failTitleTextView = (TextView) failViews[1];
        failDescTextView = (TextView) failViews[2];

        loadingDialog = getLoading();

        successPurchaseDialog.setVisibility(View.GONE);
        failPurchaseDialog.setVisibility(View.GONE);
        loadingDialog.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // An online-enabled menu starts fetching at once; the spinner stays up until the request
        // ends in success or an error.
        if (hasOnline) {
            showLoading();
            requestOnlineData(appOnlineId);
        }
    }

    /**
     * Maps only "BAZAAR" and "MYKET" to display names; any other value returns null, and that null
     * is concatenated into the dialog texts.
     */
    public String getMarketName() {
        String marketName = null;
        if (iapMarket.equals("BAZAAR")) {
            marketName = "کافه بازار";
        }
        if (iapMarket.equals("MYKET")) {
            marketName = "مایکت";
        }
        return marketName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both spinner loops are stopped so no queued rotation runs on a destroyed activity;
        // nulling mHelper makes late billing callbacks take their failure branches.
        handler.removeCallbacks(runnable);
        rotateHandler.removeCallbacks(rotateRunnable);
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
        // In release builds with an app database id, the session total is stored and an exit event
        // with its duration is recorded.
        if (appMode == BluxSplashActivity.RELEASE && BlockData.getAppDbId(this) != null) {
            storePrevTotalSession(this, -1L);
            BluxUserDataStore bluxUserDataStore = new BluxUserDataStore(this);
            bluxUserDataStore.storeEvent(new BluxAppEvent(this, "BluxMenu", "Exit", new HashMap<String, String>() {{
                put("duration", totalSessionDuration + "");
            }}));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Re-creates every item view on each call, whatever the filter, so Glide reloads the images
     * too. The scroll view's Y depends on whether the online spinner or error row is showing,
     * because those take up the space under line2.
     */
    public void updateList(String filter) {
        if (hasOnline) {
            if (loadingImage.getVisibility() == View.GONE && loadingError.getVisibility() == View.GONE)
                scrollView.setY(line2.getY() + line2.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
            else {
                loadingImage.setY(line2.getY() + line2.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
                scrollView.setY(loadingImage.getY() + loadingImage.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
            }
        } else {
            scrollView.setY(line2.getY() + line2.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
        }
        // totalImages is rebuilt in menuItemObjects order, and each view's tag is replaced by its
        // MenuItemObject, which createList reads back.
        totalImages.clear();
        for (int i = 0; i < menuItemObjects.size(); i++) {
            AbsoluteLayout itemView = getItemView(this, i, menuItemObjects.get(i).getImageData(), menuItemObjects.get(i).getTitle(), widthOfImages, itemPanelHeight, menuItemObjects.get(i).isOnline());
            itemView.setTag(menuItemObjects.get(i));
            totalImages.add(itemView);
        }

        showingImages.clear();
        for (int i = 0; i < menuItemObjects.size(); i++) {
            // The match is a case-sensitive substring test; an empty filter matches every title,
            // because every string contains "".
            if (menuItemObjects.get(i).getTitle().contains(filter)) {
                showingImages.add(totalImages.get(i));
            }
        }
        // The scroll view fills the panel from its current Y down to the bottom edge.
        scrollView.getLayoutParams().height = (int) (panelHeight - scrollView.getY());
        scrollView.removeAllViews();
        if (listLayout != null) listLayout.removeAllViews();

        scrollBase = new AbsoluteLayout(this);
        scrollView.addView(scrollBase);
        scrollBase.getLayoutParams().width = panelWidth;
        scrollBase.setX(0);
        scrollBase.setY(0);

        listLayout = new AbsoluteLayout(this);
        scrollBase.addView(listLayout);
        // Width covers two gaps, two cells and 4 × 8 units of room for the corner and shadow
        // pieces that stick out of the cells.
        listLayout.getLayoutParams().width = (int) ((stepWidth * 2) + (widthOfImages * 2) + ScreenController.getPanelHeightInRelation(panelHeight, 8) * 4);
        // Rows are (n − 1) / 2 + 1 with integer division; for example, 5 items give 3 rows, and 0
        // items give (−1)/2 = 0 + 1 = 1 row. Without ads the height is rows × (cell + gap) plus
        // half a gap, so with cells of 410 and gaps of 21, 5 items give 3 × 431 + 10 = 1303.
        if (!hasTapsell)
            listLayout.getLayoutParams().height = ((((showingImages.size() - 1) / 2) + 1) * totalItemHeight) + ((((showingImages.size() - 1) / 2) + 1) * stepWidth) + (stepWidth / 2);
        else {
            // With ads the bottom padding is the banner's distance from the panel bottom instead,
            // so the last row can scroll clear of the banner.
            listLayout.getLayoutParams().height = ((((showingImages.size() - 1) / 2) + 1) * totalItemHeight) + ((((showingImages.size() - 1) / 2) + 1) * stepWidth) + panelHeight - (int) (bannerMain.getY());
        }
        listLayout.setX((scrollView.getLayoutParams().width / 2) - (listLayout.getLayoutParams().width / 2));
        listLayout.setY(0);

        createList(widthOfImages, totalItemHeight, stepWidth);

        // The scroll view was added after the banner, so the banner and its touch layer are
        // removed and added again to draw above the fresh grid.
        viewRoot.removeView(bannerMain);
        viewRoot.addView(bannerMain);
        viewRoot.removeView(bannerMainClick);
        viewRoot.addView(bannerMainClick);
    }


    /**
     * Hides the spinner, error text and retry button, and moves the list back up to 34 units below
     * line2. The spinner loop stops on its own now that the image is GONE.
     */
    public void hideLoading() {
        loadingImage.setVisibility(View.GONE);
        loadingError.setVisibility(View.GONE);
        retryPlace.setVisibility(View.GONE);
        scrollView.setY(line2.getY() + line2.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
    }

    /**
     * Shows the error text and retry button side by side, centered as a group, with the retry
     * button on the left. The spinner is hidden, which stops its rotation loop, but the scroll
     * view stays where showLoading put it.
     */
    public void showLoadError(String msg, String code) {
        loadingImage.setVisibility(View.GONE);
        loadingImage.setY(line2.getY() + line2.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
        loadingError.setVisibility(View.VISIBLE);
        loadingError.setY(loadingImage.getY() + (loadingImage.getLayoutParams().height / 2) - (loadingError.getMeasuredHeight() / 2));
        loadingError.setText(msg + " : " + code);
        loadingError.measure(0, 0);
        // The group's width is the text width plus the button width plus a 15-unit gap; for
        // example, 200 + 156 + 15 = 371 on a 1000-pixel panel puts the text at 500 + 185.5 − 200 =
        // 485.5 and the button at 314.5.
        float sumWidth = loadingError.getMeasuredWidth() + retryPlace.getLayoutParams().width + ScreenController.getPanelHeightInRelation(panelHeight, 15);
        loadingError.setX((panelWidth / 2) + (sumWidth / 2) - loadingError.getMeasuredWidth());
        retryPlace.setVisibility(View.VISIBLE);
        retryPlace.setX((panelWidth / 2) - (sumWidth / 2));
        retryPlace.setY(loadingImage.getY() + (loadingImage.getLayoutParams().height / 2) - (retryPlace.getLayoutParams().height / 2));
    }

    /**
     * Puts the spinner 34 units below line2 and the list 34 units below the spinner, then starts
     * the rotation loop.
     */
    public void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setY(line2.getY() + line2.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
        loadingError.setVisibility(View.GONE);
        loadingError.setY(loadingImage.getY() + (loadingImage.getLayoutParams().height / 2) - (loadingError.getMeasuredHeight() / 2));
        retryPlace.setVisibility(View.GONE);
        scrollView.setY(loadingImage.getY() + loadingImage.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
        rotateHandler.post(rotateRunnable);
    }

    /**
     * Posts the online id and device and version details to the server on a background task, then
     * merges the returned items into the menu on success.
     */
    private void requestOnlineData(String appOnlineId) {

        HashMap<String, String> params = new HashMap<>();
        // Parameter names and the endpoint are produced by the same nested Bab, Aaa, Aba, Baa and
        // Aab call chain over string literals; the values are the online id and values from Abb.
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVZX1t/SmBhPg==")))))), appOnlineId);
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(this));
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(this) + "");
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+")))))), Abb.a());
        new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVJUGl/PcKBazk9X2JWWmBiUEHCgWt8Xk9sUl51anjCgHVqWEHCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("SUCCESS")) {
                        JSONArray onlineMenusJsonArrayBase = jsonObject.getJSONArray(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVVYGx9Xl9qPg==")))))));
                        JSONArray onlineMenusJsonArray = new JSONArray();
                        // The server array is copied in reverse, so the last item it returned is
                        // shown first; for example, [a, b, c] becomes c, b, a.
                        for (int i = onlineMenusJsonArrayBase.length() - 1; i >= 0; i--) {
                            onlineMenusJsonArray.put(onlineMenusJsonArrayBase.get(i));
                        }
                        JSONArray offlineMenusJsonArray = new JSONArray();
                        // Current items are appended after the online ones, converted with the
                        // same fields that updateListByJson reads back.
                        for (int i = 0; i < menuItemObjects.size(); i++) {
                            JSONObject menuJson = new JSONObject();
                            menuJson.put("id", menuItemObjects.get(i).getId());
                            menuJson.put("title", menuItemObjects.get(i).getTitle());
                            menuJson.put("image", menuItemObjects.get(i).getImageData());
                            menuJson.put("iap", menuItemObjects.get(i).isIap());
                            menuJson.put("online", menuItemObjects.get(i).isOnline());
                            offlineMenusJsonArray.put(menuJson);
                        }

                        JSONArray all = new JSONArray();
                        for (int i = 0; i < onlineMenusJsonArray.length(); i++)
                            all.put(onlineMenusJsonArray.get(i));
                        for (int i = 0; i < offlineMenusJsonArray.length(); i++)
                            all.put(offlineMenusJsonArray.get(i));

                        // hideLoading runs first so the rebuild below places the list directly
                        // under line2. setText("") then fires the TextWatcher, whose
                        // updateList("") call is what redraws the grid.
                        hideLoading();
                        updateListByJson(all.toString());
                        searchField.setText("");
                    }
                    // An ERROR status shows the server's message and code with a retry button. Any
                    // other status leaves the spinner running.
                    if (status.equals("ERROR")) {
                        showLoadError(jsonObject.getString("msg"), jsonObject.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable JSON or missing fields show code BMA-12; a transport failure goes
                    // through onException and shows BMA-13.
                    showLoadError("خطا در دریافت اطلاعات", "BMA-12");
                }
            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
                showLoadError("خطا در برقراری ارتباط", "BMA-13");
            }
        }).execute();
    }

    private void loadFinish() {
        loadingImage.setVisibility(View.GONE);
        scrollView.setY(line2.getY() + line2.getLayoutParams().height + ScreenController.getPanelHeightInRelation(panelHeight, 34));
    }

    /**
     * Adds each visible cell view to listLayout in a two-column grid, with corner and shadow
     * pieces around it and lock badges on paid items, then wires its click handling. The lock
     * views are cleared first, so they always describe the current grid only.
     */
    public void createList(int widthOfImages, int totalItemHeight, int stepWidth) {
        lockBgs.clear();
        lockColors.clear();
        lockIcons.clear();
        String purchStatus = "";
        // Release builds read the "pstr" manifest metadata; if reading it throws, the screen
        // closes with an "invalid version" toast. Other modes always act as "nnp".
        if (appMode == BluxSplashActivity.RELEASE) {
            try {
                purchStatus = getPurchStatus();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                Toast.makeText(this, "نسخه نامعتبر است", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            purchStatus = "nnp";
        }
        for (int i = 0; i < showingImages.size(); i++) {
            // Item View
            AbsoluteLayout itemLayout = showingImages.get(i);
            MenuItemObject menuItemObject = (MenuItemObject) itemLayout.getTag();
            listLayout.addView(itemLayout);
            itemLayout.getLayoutParams().width = widthOfImages;
            itemLayout.getLayoutParams().height = totalItemHeight;
            // Row i/2 and column i%2. For example, with cells of 226×410 and gaps of 21, i = 3
            // lands at y = 21 + 410 = 431 and x = 2 × 21 + 226 = 268.
            itemLayout.setY((i / 2) * stepWidth + ((i / 2) * totalItemHeight));
            itemLayout.setX(((i % 2) + 1) * stepWidth + ((i % 2) * widthOfImages));

            // Bottom right border
            ImageView imageBottomRightBorder = new ImageView(this);
            imageBottomRightBorder.setImageResource(R.drawable.menu_item_bottom_right_corner);
            listLayout.addView(imageBottomRightBorder);
            imageBottomRightBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 8);
            imageBottomRightBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 8);
            // The bottom corners are centered on the cell's bottom corners, half inside and half
            // outside it.
            imageBottomRightBorder.setX(itemLayout.getX() + itemLayout.getLayoutParams().width - (imageBottomRightBorder.getLayoutParams().width / 2));
            imageBottomRightBorder.setY(itemLayout.getY() + itemLayout.getLayoutParams().height - (imageBottomRightBorder.getLayoutParams().height / 2));

            // Bottom left border
            ImageView imageBottomLeftBorder = new ImageView(this);
            imageBottomLeftBorder.setImageResource(R.drawable.menu_item_bottom_left_corner);
            listLayout.addView(imageBottomLeftBorder);
            imageBottomLeftBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 8);
            imageBottomLeftBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 8);
            imageBottomLeftBorder.setX(itemLayout.getX() - (imageBottomLeftBorder.getLayoutParams().width / 2));
            imageBottomLeftBorder.setY(itemLayout.getY() + itemLayout.getLayoutParams().height - (imageBottomLeftBorder.getLayoutParams().height / 2));

            // Top right border
            ImageView imageTopRightBorder = new ImageView(this);
            imageTopRightBorder.setImageResource(R.drawable.menu_item_top_right_corner);
            listLayout.addView(imageTopRightBorder);
            imageTopRightBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 9);
            imageTopRightBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 9);
            imageTopRightBorder.setX(itemLayout.getX() + itemLayout.getLayoutParams().width - imageTopRightBorder.getLayoutParams().width);
            imageTopRightBorder.setY(itemLayout.getY());

            // Item right shadow
            ImageView itemRightShadow = new ImageView(this);
            itemRightShadow.setImageResource(R.drawable.menu_item_right_shadow);
            itemRightShadow.setScaleType(ImageView.ScaleType.FIT_XY);
            listLayout.addView(itemRightShadow);
            itemRightShadow.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 4);
            // The side shadows run between the top corner piece and the middle of the bottom
            // corner piece, so the pieces do not overlap.
            itemRightShadow.getLayoutParams().height = itemLayout.getLayoutParams().height - (imageBottomRightBorder.getLayoutParams().height / 2) - imageTopRightBorder.getLayoutParams().height;
            itemRightShadow.setX(itemLayout.getX() + itemLayout.getLayoutParams().width);
            itemRightShadow.setY(itemLayout.getY() + imageTopRightBorder.getLayoutParams().height);

            // Top left border
            ImageView imageTopLeftBorder = new ImageView(this);
            imageTopLeftBorder.setImageResource(R.drawable.menu_item_top_left_corner);
            listLayout.addView(imageTopLeftBorder);
            imageTopLeftBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 9);
            imageTopLeftBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 9);
            imageTopLeftBorder.setX(itemLayout.getX());
            imageTopLeftBorder.setY(itemLayout.getY());

            // Item left shadow
            ImageView itemLeftShadow = new ImageView(this);
            itemLeftShadow.setImageResource(R.drawable.menu_item_left_shadow);
            itemLeftShadow.setScaleType(ImageView.ScaleType.FIT_XY);
            listLayout.addView(itemLeftShadow);
            itemLeftShadow.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 4);
            itemLeftShadow.getLayoutParams().height = itemLayout.getLayoutParams().height - (imageBottomRightBorder.getLayoutParams().height / 2) - imageTopLeftBorder.getLayoutParams().height;
            itemLeftShadow.setX(itemLayout.getX() - itemLeftShadow.getLayoutParams().width);
            itemLeftShadow.setY(itemLayout.getY() + imageTopLeftBorder.getLayoutParams().height);

            // Item bottom shadow
            ImageView itemBottomShadow = new ImageView(this);
            itemBottomShadow.setImageResource(R.drawable.menu_item_bottom_shadow);
            itemBottomShadow.setScaleType(ImageView.ScaleType.FIT_XY);
            listLayout.addView(itemBottomShadow);
            // The bottom shadow is narrowed by one side-shadow width at each end.
            itemBottomShadow.getLayoutParams().width = itemLayout.getLayoutParams().width - (itemLeftShadow.getLayoutParams().width * 2);
            itemBottomShadow.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 5);
            itemBottomShadow.setX(itemLayout.getX() + itemLeftShadow.getLayoutParams().width);
            itemBottomShadow.setY(itemLayout.getY() + itemLayout.getLayoutParams().height);

            //Lock
            if (menuItemObject.isIap() && !isPurchased) {
                ImageView iapBackground;
                iapBackground = new ImageView(this);
                iapBackground.setImageResource(R.drawable.purchase_bg);
                iapBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                listLayout.addView(iapBackground);
                iapBackground.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 61);
                iapBackground.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                iapBackground.setX(itemLayout.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 7));
                iapBackground.setY(itemLayout.getY() + ScreenController.getPanelHeightInRelation(panelHeight, 43));

                int iapColorVal;
                // The badge follows the header color when the header color layer is visible;
                // otherwise a fixed fallback color is used.
                if (splashBackgroundColor.getVisibility() == View.GONE) {
                    iapColorVal = Color.parseColor("#007f7b");
                } else {
                    iapColorVal = ((ColorDrawable) splashBackgroundColor.getBackground()).getColor();
                }
                ImageView iapColor;
                iapColor = new ImageView(this);
                iapColor.setImageResource(R.drawable.purchase_bg_color);
                iapColor.setScaleType(ImageView.ScaleType.FIT_XY);
                iapColor.setColorFilter(iapColorVal);
                listLayout.addView(iapColor);
                iapColor.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 61);
                iapColor.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                iapColor.setX(itemLayout.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 7));
                iapColor.setY(itemLayout.getY() + ScreenController.getPanelHeightInRelation(panelHeight, 43));

                ImageView iapLuck;
                iapLuck = new ImageView(this);
                iapLuck.setImageResource(R.drawable.purchase_luck);
                // The alpha byte is masked off before formatting, so 0xFF112233 becomes "#112233";
                // calcForgroundColor then picks the icon tint from that hex color.
                iapLuck.setColorFilter(DisplayUtils.calcForgroundColor(String.format("#%06X", (0xFFFFFF & iapColorVal))));
                iapLuck.setScaleType(ImageView.ScaleType.FIT_XY);
                listLayout.addView(iapLuck);
                iapLuck.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 13);
                iapLuck.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 17);
                iapLuck.setX(iapBackground.getX() + (iapBackground.getLayoutParams().width / 2) - (iapLuck.getLayoutParams().width / 2));
                iapLuck.setY(iapBackground.getY() + (iapBackground.getLayoutParams().height / 2) - (iapLuck.getLayoutParams().height / 2) - ScreenController.getPanelHeightInRelation(panelHeight, 1));
                lockBgs.add(iapBackground);
                lockColors.add(iapColor);
                lockIcons.add(iapLuck);
            } else if (menuItemObject.isIap() && purchStatus.equals("nnp")) {
                ImageView iapBackground;
                iapBackground = new ImageView(this);
                iapBackground.setImageResource(R.drawable.purchase_bg);
                iapBackground.setScaleType(ImageView.ScaleType.FIT_XY);
                listLayout.addView(iapBackground);
                iapBackground.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 61);
                iapBackground.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                iapBackground.setX(itemLayout.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 7));
                iapBackground.setY(itemLayout.getY() + ScreenController.getPanelHeightInRelation(panelHeight, 43));

                int iapColorVal;
                if (splashBackgroundColor.getVisibility() == View.GONE) {
                    iapColorVal = Color.parseColor("#007f7b");
                } else {
                    iapColorVal = ((ColorDrawable) splashBackgroundColor.getBackground()).getColor();
                }
                ImageView iapColor;
                iapColor = new ImageView(this);
                iapColor.setImageResource(R.drawable.purchase_bg_color);
                iapColor.setScaleType(ImageView.ScaleType.FIT_XY);
                iapColor.setColorFilter(iapColorVal);
                listLayout.addView(iapColor);
                iapColor.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 61);
                iapColor.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
                iapColor.setX(itemLayout.getX() - ScreenController.getPanelHeightInRelation(panelHeight, 7));
                iapColor.setY(itemLayout.getY() + ScreenController.getPanelHeightInRelation(panelHeight, 43));

                ImageView iapLuck;
                iapLuck = new ImageView(this);
                iapLuck.setImageResource(R.drawable.purchase_luck);
                iapLuck.setColorFilter(DisplayUtils.calcForgroundColor(String.format("#%06X", (0xFFFFFF & iapColorVal))));
                iapLuck.setScaleType(ImageView.ScaleType.FIT_XY);
                listLayout.addView(iapLuck);
                iapLuck.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 13);
                iapLuck.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 17);
                iapLuck.setX(iapBackground.getX() + (iapBackground.getLayoutParams().width / 2) - (iapLuck.getLayoutParams().width / 2));
                iapLuck.setY(iapBackground.getY() + (iapBackground.getLayoutParams().height / 2) - (iapLuck.getLayoutParams().height / 2) - ScreenController.getPanelHeightInRelation(panelHeight, 1));
                lockBgs.add(iapBackground);
                lockColors.add(iapColor);
                lockIcons.add(iapLuck);
            }

            // Click handling per app mode and purchase status
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing in the editor.
                    if (appMode == BluxSplashActivity.EDIT) {

                    }
                    // In DEMO a paid item first shows the explanation screen until DemoAlertData
                    // reports it has been seen; that screen returns the item with code 31855, and
                    // onActivityResult then opens it.
                    if (appMode == BluxSplashActivity.DEMO) {
                        if (menuItemObject.isIap()) {
                            if (DemoAlertData.getDemoAlert(BluxMenuActivity.this) == null) {
                                Intent i = new Intent(BluxMenuActivity.this, DemoAlertComponent.class);
                                i.putExtra("menuIdObject", menuItemObject.toJson());
                                i.putExtra("desc", "شما در حال مشاهده پیش نمایشی از برنامه هستید، به همین خاطر بخش پرداخت درون برنامه ای فعال نیست تا بتوانید صفحات ساخته شده خود را مشاهده کنید.\n\nدر حالت ساخته و نصب شده این برنامه پرداخت درون برنامه ای فعال خواهد بود.");
                                startActivityForResult(i, 31855);
                            } else {
                                showItem(menuItemObject);
                            }
                        } else {
                            showItem(menuItemObject);
                        }
                    }
                    if (appMode == BluxSplashActivity.RELEASE) {
                        try {
                            // The status is read again on every click; any exception here also
                            // closes the screen with the "invalid version" toast.
                            String isPurch = getPurchStatus();

                            // For "pyp" and "fmb" an unpurchased paid item starts billing through
                            // runBazaar, and everything else opens directly; if billing cannot
                            // even start, the fail dialog asks the user to check the payment id.
                            if (isPurch.equals("pyp")) {
                                if (menuItemObject.isIap() && !isPurchased) {
                                    try {
                                        runBazaar();
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        successPurchaseDialog.setVisibility(View.GONE);
                                        failDescTextView.setText("شناسه پرداخت را بررسی کنید،\nدر صورت وجود مشکل با پشتیبانی تماس بگیرید.");
                                        failPurchaseDialog.setVisibility(View.VISIBLE);
                                        loadingDialog.setVisibility(View.GONE);
                                        handler.removeCallbacks(runnable);
                                    }
                                } else {
                                    showItem(menuItemObject);
                                }
                            }
                            // For "nnp" release builds behave like DEMO, but with a text about the
                            // app being built for free. A status matching none of the three values
                            // makes the click do nothing.
                            if (isPurch.equals("nnp")) {
                                if (menuItemObject.isIap()) {
                                    if (DemoAlertData.getDemoAlert(BluxMenuActivity.this) == null) {
                                        Intent i = new Intent(BluxMenuActivity.this, DemoAlertComponent.class);
                                        i.putExtra("menuIdObject", menuItemObject.toJson());
                                        i.putExtra("desc", "برنامه در حالت ساخت رایگان است، به همین خاطر بخش پرداخت درون برنامه ای فعال نیست، می توانید تمامی صفحات ساخته شده خود را تست کنید.\n\nاگر قصد انتشار رایگان برنامه را دارید آیتم های پولی را رایگان کنید.");
                                        startActivityForResult(i, 31855);
                                    } else {
                                        showItem(menuItemObject);
                                    }
                                } else {
                                    showItem(menuItemObject);
                                }
                            }

                            if (isPurch.equals("fmb")) {
                                if (menuItemObject.isIap() && !isPurchased) {
                                    try {
                                        runBazaar();
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        successPurchaseDialog.setVisibility(View.GONE);
                                        failDescTextView.setText("شناسه پرداخت را بررسی کنید،\nدر صورت وجود مشکل با پشتیبانی تماس بگیرید.");
                                        failPurchaseDialog.setVisibility(View.VISIBLE);
                                        loadingDialog.setVisibility(View.GONE);
                                        handler.removeCallbacks(runnable);
                                    }
                                } else {
                                    showItem(menuItemObject);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                            Toast.makeText(BluxMenuActivity.this, "نسخه نامعتبر است", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the "pstr" string from the manifest metadata. A missing metadata bundle throws a
     * NullPointerException, which every caller treats as an invalid build.
     */
    private String getPurchStatus() throws Exception {
        ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        String isPurch = bundle.getString("pstr");
        return isPurch;
    }

    /**
     * Opens the list screen for one item, passing its id, its JSON form, the storage path and the
     * same mode extras the about screen gets.
     */
    public void showItem(MenuItemObject menuItemObject) {
        Intent i = new Intent(BluxMenuActivity.this, BluxListActivity.class);
        i.putExtra("menuId", menuItemObject.getId());
        i.putExtra("menuIdObject", menuItemObject.toJson());
        if (appMode == BluxSplashActivity.RELEASE) {
            i.putExtra("release", "release");
        } else {
            i.putExtra("appId", appId);
        }
        i.putExtra("path", getIntent().getExtras().getString("path"));
        startActivity(i);
    }

    /**
     * Builds one cell: a center-cropped image with a white title strip under it. The index tag set
     * here is replaced by the MenuItemObject in updateList.
     */
    public AbsoluteLayout getItemView(BluxMenuActivity bluxMenuActivity, int index, String res, String name, int imageWidth, int itemPanelHeight, boolean isOnline) {
        AbsoluteLayout itemLayout = new AbsoluteLayout(this);
        itemLayout.setTag(index);

        // Image
        ImageView itemImage = new ImageView(bluxMenuActivity);
        itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        itemLayout.addView(itemImage);
        itemImage.getLayoutParams().width = imageWidth;
        itemImage.getLayoutParams().height = (int) (itemImage.getLayoutParams().width * 1.5269841269841269);
        itemImage.setX(0);
        itemImage.setY(0);
        String showingMenuUri;
        // Release builds load offline images from the bundled assets folder, using the file name
        // that DataRegister.giveCacheToMe maps the source to. Online images, and every image in
        // other modes, load from the stored source itself, and offline ones are also written
        // through BitmapUtils.storeItInImages.
        if (appMode == BluxSplashActivity.RELEASE && !isOnline) {
            showingMenuUri = "file:///android_asset/images/" + dataRegister.giveCacheToMe(res);
        } else {
            showingMenuUri = res;
            if (!isOnline)
                BitmapUtils.storeItInImages(this, dataRegister, res, path);
        }
        try {
            // DiskCacheStrategy.SOURCE keeps the original downloaded data in Glide's disk cache;
            // load errors are only logged, leaving the image empty.
            Glide.with(this).load(Uri.parse(showingMenuUri)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(itemImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Info box
        AbsoluteLayout itemInfoBox = new AbsoluteLayout(this);
        itemInfoBox.setBackgroundColor(Color.WHITE);
        itemLayout.addView(itemInfoBox);
        itemInfoBox.getLayoutParams().width = itemImage.getLayoutParams().width;
        itemInfoBox.getLayoutParams().height = itemPanelHeight;
        itemInfoBox.setX(0);
        itemInfoBox.setY(itemImage.getLayoutParams().height);

        // Item title
        TextView itemtitle = new TextView(this);
        itemtitle.setTextColor(Color.parseColor("#2a3538"));
        itemtitle.setText(name);
        itemtitle.setGravity(Gravity.CENTER);
        itemtitle.setTypeface(LoadFonts.sansReg);
        itemtitle.setSingleLine();
        itemtitle.setEllipsize(TextUtils.TruncateAt.END);
        itemtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * ScreenController.getPanelHeightInRelation(panelHeight, 24));
        itemInfoBox.addView(itemtitle);
        // The title is inset 12 units on each side and single-line, so a long name is ellipsized
        // at the end.
        itemtitle.getLayoutParams().width = (int) (itemInfoBox.getLayoutParams().width - (2 * ScreenController.getPanelHeightInRelation(panelHeight, 12)));
        itemtitle.getLayoutParams().height = itemInfoBox.getLayoutParams().height;
        itemtitle.setY(0);
        itemtitle.setX(ScreenController.getPanelHeightInRelation(panelHeight, 12));

        return itemLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every editor branch reads the "data" extra first, so an OK result is expected to carry
        // extras.
        if (resultCode == Activity.RESULT_OK) {
            String resultData = data.getExtras().getString("data");
            // A new title is re-measured, clamped and centered just as in onCreate, the marker
            // follows it, and the text is saved as "menu_title".
            if (requestCode == 342) {
                menuTitle.setText(resultData);
                menuTitle.requestLayout();
                menuTitle.invalidate();
                menuTitle.measure(0, 0);
                int fixWidth = panelWidth - (int) ScreenController.getPanelHeightInRelation(panelHeight, 10) * 2;
                if (menuTitle.getMeasuredWidth() < fixWidth)
                    menuTitle.getLayoutParams().width = menuTitle.getMeasuredWidth();
                else
                    menuTitle.getLayoutParams().width = fixWidth;
                menuTitle.setX((panelWidth / 2) - (menuTitle.getLayoutParams().width / 2));
                updateTitleMarker();
                dataRegister.storeItForMe("menu_title", resultData);
            }
            if (requestCode == 5334) {
                try {
                    JSONArray jsonArrayOffline = new JSONArray(data.getExtras().getString("listOffline"));
                    JSONArray jsonArrayOnline = null;
                    // The online state comes from the editor's result. An online id is adopted
                    // only when none is stored yet. Online items arrive in the result when the
                    // editor sends them; otherwise they are fetched again, or the spinner is
                    // hidden when online is turned off.
                    if (data.hasExtra("hasOnline")) {
                        hasOnline = data.getExtras().getBoolean("hasOnline");
                        dataRegister.storeItForMe("hasOnline", hasOnline + "");
                        if (appOnlineId == null) {
                            appOnlineId = data.getExtras().getString("appOnlineId");
                            if (appOnlineId != null) {
                                dataRegister.storeItForMe("appOnlineId", appOnlineId);
                            }
                        }
                        String listOnline = data.getExtras().getString("listOnline");
                        if (listOnline != null)
                            jsonArrayOnline = new JSONArray(data.getExtras().getString("listOnline"));
                        else if (hasOnline) {
                            showLoading();
                            requestOnlineData(appOnlineId);
                        } else
                            hideLoading();
                    }
                    JSONArray all = new JSONArray();

                    if (jsonArrayOnline != null)
                        for (int i = 0; i < jsonArrayOnline.length(); i++)
                            all.put(jsonArrayOnline.get(i));
                    for (int i = 0; i < jsonArrayOffline.length(); i++)
                        all.put(jsonArrayOffline.get(i));
                    updateListByJson(all.toString());
                    // Only the offline items are saved as "menu_list_data"; online items are shown
                    // but come from the server each time. setText("") then redraws the grid
                    // through the TextWatcher.
                    dataRegister.storeItForMe("menu_list_data", jsonArrayOffline.toString());
                    searchField.setText("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 6454) {
                // "0" turns ads off and "1" turns them on. Each also stores the "adad" flag, moves
                // the marker, and updates hasTapsell before updateList recomputes the grid's
                // bottom padding.
                if (resultData.equals("0")) {
                    bannerMain.hideBannerView();
                    try {
                        dataRegister.storeItForMe("adad", "false");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bannerMain.setVisibility(View.GONE);
                    bannerMainClick.setVisibility(View.GONE);
                    adMarker.setY(panelHeight - adMarker.getLayoutParams().width);
                    hasTapsell = false;
                }
                if (resultData.equals("1")) {
                    bannerMain.setVisibility(View.VISIBLE);
                    bannerMainClick.setVisibility(View.VISIBLE);
                    bannerMain.loadAd(this, BluxApplication.getTablighgahStandard(BluxMenuActivity.this), TapsellBannerType.BANNER_320x50);
                    bannerMain.showBannerView();
                    try {
                        dataRegister.storeItForMe("adad", "true");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bannerMain.setVisibility(View.VISIBLE);
                    bannerMainClick.setVisibility(View.VISIBLE);
                    adMarker.setY(bannerMain.getY() - adMarker.getLayoutParams().width);
                    hasTapsell = true;
                }
                updateList("");
            }
        }
        // The demo explanation screen returns the item as JSON; the item is rebuilt with fromJson
        // and opened.
        if (requestCode == 31855 && resultCode == Activity.RESULT_OK) {
            showItem(MenuItemObject.fromJson(data.getExtras().getString("menuIdObject")));
        }
        // Whatever codes were handled above, every result is also offered to the billing helper
        // while it exists; that is how RC_REQUEST reaches mPurchaseFinishedListener.
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("", "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Replaces menuItemObjects with the items in a JSON array. "iap" may be the string "1" or a
     * boolean, and a missing "iap" or "online" counts as false. A JSON error leaves the items
     * parsed before it in the list.
     */
    private void updateListByJson(String data) {
        try {
            menuItemObjects.clear();
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject menuJson = jsonArray.getJSONObject(i);
                MenuItemObject menuItemObject = new MenuItemObject();

                menuItemObject.setId(menuJson.getString("id"));
                menuItemObject.setTitle(menuJson.getString("title"));
                menuItemObject.setImageData(menuJson.getString("image"));
                if (menuJson.has("iap")) {
                    if (menuJson.get("iap") instanceof String)
                        menuItemObject.setIap(menuJson.getString("iap").equals("1"));
                    else
                        menuItemObject.setIap(menuJson.getBoolean("iap"));
                } else {
                    menuItemObject.setIap(false);
                }
                if (menuJson.has("online")) {
                    menuItemObject.setOnline(menuJson.getBoolean("online"));
                } else {
                    menuItemObject.setOnline(false);
                }
                menuItemObjects.add(menuItemObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the marker's right edge on the title's measured right edge and its bottom on line1's
     * top, so it has to run again whenever the title text changes.
     */
    public void updateTitleMarker() {
        textMarker.setX(menuTitle.getX() + menuTitle.getMeasuredWidth() - textMarker.getLayoutParams().width);
        textMarker.setY(line1.getY() - textMarker.getLayoutParams().height);
    }

    /**
     * Tints the header title, image and tag icon with the foreground color calcForgroundColor
     * derives from the stored header color.
     */
    public void updateColors() {
        int calColor = DisplayUtils.calcForgroundColor(storedSplashColor);
        pageTitle.setTextColor(calColor);
        menuImage.setColorFilter(calColor);
        tagImage.setColorFilter(calColor);
    }

    /**
     * Shows the billing overlay, starts its spinner, and creates a new IabHelper with the stored
     * key for each attempt; setup then continues in setupFinish for the chosen market.
     */
    public void runBazaar() {
        loadingDialog.setVisibility(View.VISIBLE);
        handler.post(runnable);

        mHelper = new IabHelper(BluxMenuActivity.this, rsaKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(setupFinish, iapMarket);
    }

    /**
     * Saves the purchase locally as a PaymentEvent and uploads it with ServerAsync. Without a
     * device database id the device is first registered through BlockComponent.submitMe, and the
     * upload runs in its callback.
     */
    public void storePayment(Purchase purchase) {
        PaymentEvent paymentEvent = new PaymentEvent(BluxMenuActivity.this);
        paymentEvent.setOrderId(purchase.getOrderId());
        paymentEvent.setPayload(purchase.getDeveloperPayload());
        paymentEvent.setSku(purchase.getSku());
        paymentEvent.setAmount(priceAmount);
        paymentEvent.setAppVersionCode(Abb.getVersionCode(BluxMenuActivity.this));
        paymentEvent.setTime(purchase.getPurchaseTime());

        UserDataStore userDataStore = new UserDataStore(BluxMenuActivity.this);
        userDataStore.storePayment(paymentEvent);

        if (BlockData.getMyDbId(BluxMenuActivity.this) != null) {
            ServerAsync serverAsync = new ServerAsync(BluxMenuActivity.this, false);
            serverAsync.execute();
        } else {
            BlockComponent.submitMe(this, BlockData.getAppDbId(this), new OnSubmittedMeListener() {
                @Override
                public void onSubmitted() {
                    ServerAsync serverAsync = new ServerAsync(BluxMenuActivity.this, false);
                    serverAsync.execute();
                }
            });
        }
    }

    /**
     * Builds the dark full-panel overlay with a spinner and a "connecting to market" text. It also
     * assigns loadingcircle, which runnable rotates, so it must run before runBazaar first posts
     * that runnable.
     */
    public AbsoluteLayout getLoading() {
        AbsoluteLayout backgroundHover = new AbsoluteLayout(this);
        backgroundHover.setBackgroundColor(Color.parseColor("#88000000"));

        viewRoot.addView(backgroundHover);
        backgroundHover.getLayoutParams().width = panelWidth;
        backgroundHover.getLayoutParams().height = panelHeight;
        backgroundHover.setX(0);
        backgroundHover.setY(0);

        loadingcircle = new ImageView(this);
        loadingcircle.setImageResource(R.drawable.menu_loading);
        backgroundHover.addView(loadingcircle);
        loadingcircle.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 112);
        loadingcircle.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 112);
        loadingcircle.setX((panelWidth / 2) - (loadingcircle.getLayoutParams().width / 2));
        loadingcircle.setY(ScreenController.getPanelHeightInRelation(panelHeight, 432));

        TextView pageTitle = new TextView(this);
        pageTitle.setTextColor(Color.parseColor("#ffffff"));
        pageTitle.setText("برقراری ارتباط با " + getMarketName() + " ...");
        pageTitle.setSingleLine();
        pageTitle.setTypeface(LoadFonts.sansBold);
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 25));
        backgroundHover.addView(pageTitle);
        pageTitle.measure(0, 0);
        pageTitle.setX((panelWidth / 2) - (pageTitle.getMeasuredWidth() / 2));
        pageTitle.setY(ScreenController.getPanelHeightInRelation(panelHeight, 547));

        return backgroundHover;
    }

    /**
     * Builds a dark full-panel overlay with a centered dialog made of a title, a short divider, a
     * wrapped description and an OK button that hides the overlay. It returns [overlay, title
     * view, description view] so callers can toggle the dialog and change its texts.
     */
    public static View[] getPopup(AbsoluteLayout viewRoot, Activity activity, int panelWidth, int panelHeight, String title, String text, int backgroundRes) {
        AbsoluteLayout backgroundHover = new AbsoluteLayout(activity);
        backgroundHover.setBackgroundColor(Color.parseColor("#88000000"));

        viewRoot.addView(backgroundHover);
        backgroundHover.getLayoutParams().width = panelWidth;
        backgroundHover.getLayoutParams().height = panelHeight;
        backgroundHover.setX(0);
        backgroundHover.setY(0);

        AbsoluteLayout backgroundDialog = new AbsoluteLayout(activity);
        backgroundDialog.setBackgroundResource(backgroundRes);
        backgroundHover.addView(backgroundDialog);
        backgroundDialog.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 409);
        backgroundDialog.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 288);
        backgroundDialog.setX((panelWidth / 2) - (backgroundDialog.getLayoutParams().width / 2));
        backgroundDialog.setY((panelHeight / 2) - (backgroundDialog.getLayoutParams().height / 2));

        TextView titleTextView = new TextView(activity);
        titleTextView.setTextColor(Color.parseColor("#323c3f"));
        titleTextView.setText(title);
        titleTextView.setSingleLine();
        titleTextView.setTypeface(LoadFonts.sansBold);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 25));
        backgroundDialog.addView(titleTextView);
        titleTextView.measure(0, 0);
        titleTextView.setX((backgroundDialog.getLayoutParams().width / 2) - (titleTextView.getMeasuredWidth() / 2));
        titleTextView.setY(ScreenController.getPanelHeightInRelation(panelHeight, 44) - (titleTextView.getMeasuredHeight() / 2));

        AbsoluteLayout dialogLine = new AbsoluteLayout(activity);
        dialogLine.setBackgroundColor(Color.parseColor("#38474f"));
        backgroundDialog.addView(dialogLine);
        dialogLine.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 16);
        dialogLine.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 1);
        dialogLine.setX((backgroundDialog.getLayoutParams().width / 2) - (dialogLine.getLayoutParams().width / 2));
        dialogLine.setY(ScreenController.getPanelHeightInRelation(panelHeight, 75));

        TextView descTextView = new TextView(activity);
        descTextView.setTextColor(Color.parseColor("#323c3f"));
        descTextView.setText(text);
        descTextView.setGravity(Gravity.CENTER);
        descTextView.setTypeface(LoadFonts.sansRegMain);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 19));
        backgroundDialog.addView(descTextView);
        descTextView.getLayoutParams().width = (int) (backgroundDialog.getLayoutParams().width - (2 * ScreenController.getPanelHeightInRelation(panelHeight, 21)));
        // AT_MOST with the description's width lets the text wrap across lines within the dialog's
        // inner width.
        descTextView.measure(View.MeasureSpec.makeMeasureSpec(descTextView.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
        descTextView.setX(ScreenController.getPanelHeightInRelation(panelHeight, 21));
        descTextView.setY(ScreenController.getPanelHeightInRelation(panelHeight, 100));

        AbsoluteLayout buttonBg = new AbsoluteLayout(activity);
        buttonBg.setBackgroundResource(R.drawable.dialog_view_round);
        backgroundDialog.addView(buttonBg);
        buttonBg.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 137);
        buttonBg.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 53);
        buttonBg.setX((backgroundDialog.getLayoutParams().width / 2) - (buttonBg.getLayoutParams().width / 2));
        buttonBg.setY(ScreenController.getPanelHeightInRelation(panelHeight, 195));

        TextView buttonText = new TextView(activity);
        buttonText.setTextColor(Color.parseColor("#323c3f"));
        buttonText.setText("باشه");
        buttonText.setGravity(Gravity.CENTER);
        buttonText.setTypeface(LoadFonts.sansBold);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight, 19));
        buttonBg.addView(buttonText);
        buttonText.measure(0, 0);
        // The button label is centered and then nudged 3 units left and up.
        buttonText.setX((buttonBg.getLayoutParams().width / 2) - (buttonText.getMeasuredWidth() / 2) - ScreenController.getPanelHeightInRelation(panelHeight, 3));
        buttonText.setY((buttonBg.getLayoutParams().height / 2) - (buttonText.getMeasuredHeight() / 2) - ScreenController.getPanelHeightInRelation(panelHeight, 3));

        buttonBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundHover.setVisibility(View.GONE);
            }
        });
        View[] views = {backgroundHover, titleTextView, descTextView};
        return views;
    }

    // region Server
    public enum AdTypes {
        /**
         * The constant names are sent to the server as text through adType.name().
         */
        BANNER,
        VIDEO
    }

    /**
     * Uses the ad app id cached in AdInfoPreferences; on first use it registers the app and logs
     * the event only after the id comes back.
     */
    public static void serverHandleAdEvent(final Activity mainActivity, final AdTypes adType) {
        String appId = AdInfoPreferences.getAdAppId(mainActivity);
        if (appId == null) {
            serverAddGetApp(mainActivity, adType);
        } else {
            serverLogAd(mainActivity, appId, adType);
        }
    }

    /**
     * Registers the package name with device and version details. On SUCCESS the returned id is
     * cached and the pending ad event is logged; errors and exceptions are only printed, so that
     * event is dropped.
     */
    private static void serverAddGetApp(final Activity mainActivity, final AdTypes adType) {
        HashMap<String, String> params = new HashMap<>();
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVFWWJ2Tjppck5Paz4=")))))), mainActivity.getPackageName());
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(mainActivity));
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(mainActivity) + "");
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+")))))), Abb.a());
        new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PX9wT2t9SVBrSlpfWX5AdWJ9dE1iSkHCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("SUCCESS")) {
                        String appId = jsonObject.getString(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVZX1t/SmBhPg==")))))));
                        AdInfoPreferences.storeAdAppId(mainActivity, appId);
                        serverLogAd(mainActivity, appId, adType);
                    }
                    if (status.equals("ERROR")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
            }
        }).execute();
    }

    /**
     * Sends one ad event with the app id, the ad type name and device and version details. The
     * reply is parsed, but neither status changes anything.
     */
    private static void serverLogAd(final Activity mainActivity, final String appId, AdTypes adType) {
        HashMap<String, String> params = new HashMap<>();
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVZX1t/SmBhPg==")))))), appId);
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRKYG1dWl9hPg==")))))), adType.name());
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(mainActivity));
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(mainActivity) + "");
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+")))))), Abb.a());
        new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PX9wT2t9WV9ZdkFPXH5AdWJ9dE1iSkHCgWt4SmBZdHA6YX9KYFl+UWBpfVl2a3BWUGx4UjpUfndMazhaUGk+")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("SUCCESS")) {
                    }
                    if (status.equals("ERROR")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
            }
        }).execute();
    }
    //endRegion
}
