/*
 * Builds an app by running a fixed series of steps on the main thread and showing each step's
 * progress in a dialog laid out in code. One Runnable reads the shared step field, does that
 * step's work or starts a child activity, and then either posts itself again after a delay or
 * waits for onActivityResult to set the next step and post it. A bundled zip is unpacked into the
 * app's temp folder, images and the database are copied into its assets, and the temp manifest is
 * rewritten with the app's package, version, label, ad ids and billing permission. The activity
 * returns RESULT_OK with the build mode only when the FINISH step runs without a cancel; in every
 * other case onDestroy deletes the temp folder.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.data.AppObject;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataStore;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BluxListActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.Urichecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The launching intent must carry extras appId (a long), mainRoot, ppath and buildMode, because
 * onCreate reads all four from getExtras() without checking for null. The caller gets RESULT_OK
 * plus a "buildMode" extra on success and no OK result otherwise.
 */
public class BuildProgressCheck extends Activity {
    /**
     * Root AbsoluteLayout from R.layout.bluex. The dialog is added to it and placed by explicit
     * x/y, so every child position below is computed by hand.
     */
    AbsoluteLayout viewRoot;

    /**
     * Id returned by the submit child activity (request 71445). It is saved through dataRegister
     * under "appDbId" and not read again here.
     */
    private String appDbId;
    /**
     * Built as mainRoot + "Apps/" + appId + "/"; for mainRoot "/m/" and appId 12 it is
     * "/m/Apps/12/". The code reads the database file, images/ and ic.png from here.
     */
    private String appPath;
    /**
     * appPath + "temp/", the working copy that the zip is unpacked into. extractFiles empties it
     * first, and onDestroy deletes it unless finished is true.
     */
    private String projectPath;

    /**
     * One spinner per row. setDefault hides all of them, and each is visible only while its step
     * runs.
     */
    private ImageView filesProgress;
    private ImageView resourceProgress;
    private ImageView tapsellProgress;
    private ImageView iapProgress;
    private ImageView submitProgress;
    private ImageView iconProgress;

    /**
     * One label per row. Its colour moves from defaultTextColor to loadColor while the step runs
     * and then to doneColor.
     */
    private TextView filesText;
    private TextView resourceTex;
    private TextView tapsellText;
    private TextView iapText;
    private TextView submitText;
    private TextView iconText;

    /**
     * Tick images, hidden by setDefault and shown once a row's step is done; each replaces its
     * row's spinner.
     */
    private ImageView filesTik;
    private ImageView resourceTik;
    private ImageView tapsellTik;
    private ImageView iapTik;
    private ImageView submitTik;
    private ImageView iconTik;

    /**
     * dataRegister is opened on appPath and read or written by key through giveItToMe and
     * storeItForMe. giveCacheToMe gives the file name that copyResources looks for under images/.
     * dataStore is used only to load appObject.
     */
    DataRegister dataRegister;
    DataStore dataStore;

    /**
     * Supplies the package name, label and version values that go into the child intents and into
     * the rewritten manifest.
     */
    AppObject appObject;
    /**
     * Passed through only to Decompress.unzip in extractFiles.
     */
    String ppath;
    /**
     * Compared against BuildModes.freeBuildMode, paidBuildMode and financeBuildMode. In free mode
     * no child activity is started and the submit, ad and IAP rows are skipped.
     */
    String buildMode;

    /**
     * hasTapsell is true only when the stored "adad" value equals "true". hasIap is true when at
     * least one menu item has "iap": true. Both are fixed in onCreate before any step runs.
     */
    boolean hasTapsell;
    boolean hasIap;
    /**
     * Filled only from OK child results in onActivityResult and read by editManifest. If a child
     * never ran they stay null: no billing permission is added when iapMarket is null.
     */
    String tapsellShenase;
    String tapsellStandardTablighgah;
    String iapShenase;
    String iapMarket;

    /**
     * Created at the end of onCreate on the main thread, so every step, including file copying and
     * unzip, runs on the UI thread.
     */
    Handler handler;

    /**
     * Current step of the sequence, read by runnable. Only FILES→RESOURCES and
     * ICON→MANIFEST→FINISH advance inside run itself. SUBMIT, TAPSELL and IAP are moved on by the
     * load methods or by onActivityResult once a child returns OK.
     */
    int step = 1;
    final static int FILES = 1;
    final static int RESOURCES = 2;
    final static int SUBMIT = 3;
    final static int TAPSELL = 4;
    final static int IAP = 5;
    final static int ICON = 6;
    final static int MANIFEST = 7;
    final static int FINISH = 8;
    /**
     * canceled is set by the cancel button or by any non-OK child result. finished is set only in
     * the FINISH branch, and it alone stops onDestroy from deleting projectPath.
     */
    boolean canceled = false;
    boolean finished;



    /**
     * Each post handles one step. The 500 ms gaps between posts return control to the looper, so
     * label and spinner changes are drawn before the next blocking step starts.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // FILES only shows the first row as running. The actual unpacking waits for the next
            // post, so the spinner is visible first.
            if(step == FILES) {
                loadFiles();
                step = RESOURCES;
                handler.postDelayed(runnable, 500);
            }
            else if(step == RESOURCES) {
                // Unzip runs before loadResource in the same message, so the files row turns done
                // only after extraction has returned.
                extractFiles();
                loadResource();
                step = SUBMIT;
                handler.postDelayed(runnable, 500);
            }
            else if(step == SUBMIT) {
                // No repost here: loadSubmit either posts TAPSELL itself (free mode) or starts the
                // submit child, whose OK result posts TAPSELL.
                copyResources();
                loadSubmit();
            }
            else if(step == TAPSELL) {
                // Reached from loadSubmit in free mode or from the 71445 result. From here IAP is
                // posted by loadTapsell or by the 7452 result.
                loadTapsell();
            }
            else if(step == IAP) {
                // Reached from loadTapsell when no ad child is needed, or from the 7452 result;
                // ICON follows the same way.
                loadIap();
            }
            else if(step == ICON) {
                // Unlike the rows before it, loadIcon starts no child and always posts MANIFEST
                // itself.
                loadIcon();
            }
            else if(step == MANIFEST) {
                // The manifest, launcher icon and database are written before loadFinish marks the
                // last row done, so the final tick appears only after that work returns.
                editManifest(projectPath);
                loadFinish();
            }
            // FINISH runs from the delayed post that loadFinish makes. RESULT_OK with buildMode is
            // set only when the user has not canceled, and only then is finished set, which keeps
            // onDestroy from deleting the project folder.
            else if(step == FINISH) {
                if(!canceled) {
                    finished = true;
                    Intent i = new Intent();
                    i.putExtra("buildMode", buildMode);
                    setResult(RESULT_OK, i);
                }
                // Runs whether or not the build was canceled; without the OK result set above, the
                // caller receives no RESULT_OK.
                finish();
            }
        }
    };

    /**
     * Row label colours, parsed on each use by Color.parseColor; see the row labels for how they
     * change.
     */
    String defaultTextColor = "#959595";
    String loadColor = "#152020";
    String doneColor = "#67a34d";

    /**
     * Reads the extras, builds the dialog and all six rows, works out hasTapsell and hasIap, then
     * schedules the first step 1000 ms later. The label texts depend on buildMode and on those two
     * flags, so the flags must be set before the rows are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluex);
        LoadFonts.loadFont(this);

        viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        ScreenController.init(this);

        // getExtras() must be non-null and buildMode must be present, because buildMode.equals is
        // called later without a null check.
        long appId = getIntent().getExtras().getLong("appId");
        String mainRoot = getIntent().getExtras().getString("mainRoot");
        ppath = getIntent().getExtras().getString("ppath");
        buildMode = getIntent().getExtras().getString("buildMode");
        appPath = mainRoot+"Apps/"+appId+"/";

        dataRegister = new DataRegister(this, appPath);
        dataStore = new DataStore(this);

        // The app must exist for appId, because its getters are called later in the child intents
        // and in editManifest.
        appObject = dataStore.getAppFromId(appId);
        projectPath = appPath+"temp/";

        // The width is set now, but the height is only known after the cancel button is placed, so
        // this first vertical centering is redone once the height has been set.
        AbsoluteLayout componentDialog = new AbsoluteLayout(this);
        viewRoot.addView(componentDialog);
        componentDialog.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(663);
        componentDialog.setX(ScreenController.screenWidth/2 - componentDialog.getLayoutParams().width/2);
        componentDialog.setY(ScreenController.screenHeight/2 - componentDialog.getLayoutParams().height/2);
        componentDialog.setBackgroundResource(R.drawable.dialog_view_round);

        // The span starts one character after the first ':' and runs to the end, so only the mode
        // name from BuildModes.getName, with its leading space, is tinted blue and drawn at 0.9
        // size.
        String buildtitle = "ساخت برنامه : "+BuildModes.getName(buildMode);
        Spannable sb = new SpannableStringBuilder(buildtitle);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#1e84d8")), buildtitle.indexOf(":")+1, buildtitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.9f), buildtitle.indexOf(":")+1, buildtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView pageName = new TextView(this);
        pageName.setTextColor(Color.parseColor("#3e4447"));
        pageName.setGravity(Gravity.RIGHT);
        pageName.setText(sb);
        pageName.setTypeface(LoadFonts.sansRegMain);
        pageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38f * ScreenController.heightRatio);
        componentDialog.addView(pageName);
        // An unspecified measure gives the label's natural height, which places the header line
        // below it before layout has run.
        pageName.measure(0, 0);
        // Width is the dialog width minus two side margins of getFullHeightInRelation(39). The
        // next line centres the label horizontally in the dialog.
        pageName.getLayoutParams().width = componentDialog.getLayoutParams().width - (int)(ScreenController.getFullHeightInRelation(39) * 2);
        pageName.setX(componentDialog.getLayoutParams().width/2 - pageName.getLayoutParams().width/2);
        pageName.setY(ScreenController.getFullHeightInRelation(40));

        AbsoluteLayout headerLine = new AbsoluteLayout(this);
        headerLine.setBackgroundColor(Color.parseColor("#f0f0f0"));
        componentDialog.addView(headerLine);
        headerLine.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(2);
        headerLine.getLayoutParams().width = componentDialog.getLayoutParams().width;
        headerLine.setX(0);
        // Header line sits 40 units below the title's measured bottom; the first row starts 50
        // units below it.
        headerLine.setY(pageName.getY()+pageName.getMeasuredHeight() + ScreenController.getFullHeightInRelation(40));

        // If giveItToMe throws or gives null, the exception is caught and hasTapsell stays false,
        // so the ad step is skipped.
        try {
            hasTapsell = dataRegister.giveItToMe("adad").equals("true");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops at the first item whose "iap" is true. Items without the key, or with false, are
        // passed over. A JSON error ends the scan but keeps a value already found.
        String menuListJsonString = dataRegister.giveItToMe("menu_list_data");
        try {
            JSONArray jsonArray = new JSONArray(menuListJsonString);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                boolean iapAtSingle = false;
                if(jsonObject.has("iap")) {
                    iapAtSingle = jsonObject.getBoolean("iap");
                    if(iapAtSingle) {
                        hasIap = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every row uses the same layout. The label is right-aligned 45 units from the dialog's
        // right edge, and the tick and spinner sit on the left, both centred vertically on the
        // label's measured height.
        filesText = new TextView(this);
        filesText.setTextColor(Color.parseColor("#525b62"));
        filesText.setGravity(Gravity.RIGHT);
        filesText.setText("آماده سازی فایل ها");
        filesText.setTypeface(LoadFonts.sansRegMain);
        filesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * ScreenController.heightRatio);
        componentDialog.addView(filesText);
        filesText.measure(0,0);
        filesText.setX(componentDialog.getLayoutParams().width - filesText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        filesText.setY(headerLine.getY() + ScreenController.getFullHeightInRelation(50));

        // In getFullHeightInRelation input units, the tick spans x 40..90 (size 50) and the
        // spinner x 49..81 (size 32). Both have their centre at 65, so the tick replaces the
        // spinner in place.
        filesTik = new ImageView(this);
        filesTik.setImageResource(R.drawable.tik);
        componentDialog.addView(filesTik);
        filesTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        filesTik.getLayoutParams().width = filesTik.getLayoutParams().height;
        filesTik.setX(ScreenController.getFullHeightInRelation(40));
        filesTik.setY(filesText.getY() + filesText.getMeasuredHeight()/2 - filesTik.getLayoutParams().height/2);

        // Glide loads the animated load.gif from the app assets. The view stays hidden until
        // loadFiles shows it.
        filesProgress = new ImageView(this);
        Glide.with(this).load(Uri.parse("file:///android_asset/load.gif")).into(filesProgress);
        componentDialog.addView(filesProgress);
        filesProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        filesProgress.getLayoutParams().width = filesProgress.getLayoutParams().height;
        filesProgress.setX(ScreenController.getFullHeightInRelation(49));
        filesProgress.setY(filesText.getY() + filesText.getMeasuredHeight()/2 - filesProgress.getLayoutParams().height/2);

        // Separator is inset 37 units on each side and sits 37 units below the spinner's bottom;
        // the next label starts 37 units below it.
        RelativeLayout filesLine = new RelativeLayout(this);
        filesLine.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(filesLine);
        filesLine.getLayoutParams().width = (int) (componentDialog.getLayoutParams().width - (ScreenController.getFullHeightInRelation(37)*2));
        filesLine.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        filesLine.setX(ScreenController.getFullHeightInRelation(37));
        filesLine.setY(filesProgress.getY() + filesProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        resourceTex = new TextView(this);
        resourceTex.setTextColor(Color.parseColor("#525b62"));
        resourceTex.setGravity(Gravity.RIGHT);
        resourceTex.setText("انتقال منابع");
        resourceTex.setTypeface(LoadFonts.sansRegMain);
        resourceTex.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * ScreenController.heightRatio);
        componentDialog.addView(resourceTex);
        resourceTex.measure(0,0);
        resourceTex.setX(componentDialog.getLayoutParams().width - resourceTex.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        resourceTex.setY(filesLine.getY() + ScreenController.getFullHeightInRelation(37));

        resourceTik = new ImageView(this);
        resourceTik.setImageResource(R.drawable.tik);
        componentDialog.addView(resourceTik);
        resourceTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        resourceTik.getLayoutParams().width = resourceTik.getLayoutParams().height;
        resourceTik.setX(ScreenController.getFullHeightInRelation(40));
        resourceTik.setY(resourceTex.getY() + resourceTex.getMeasuredHeight()/2 - resourceTik.getLayoutParams().height/2);

        resourceProgress = new ImageView(this);
        Glide.with(this).load(Uri.parse("file:///android_asset/load.gif")).into(resourceProgress);
        componentDialog.addView(resourceProgress);
        resourceProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        resourceProgress.getLayoutParams().width = resourceProgress.getLayoutParams().height;
        resourceProgress.setX(ScreenController.getFullHeightInRelation(49));
        resourceProgress.setY(resourceTex.getY() + resourceTex.getMeasuredHeight()/2 - resourceProgress.getLayoutParams().height/2);

        RelativeLayout resourceLine = new RelativeLayout(this);
        resourceLine.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(resourceLine);
        resourceLine.getLayoutParams().width = (int) (componentDialog.getLayoutParams().width - (ScreenController.getFullHeightInRelation(37)*2));
        resourceLine.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        resourceLine.setX(ScreenController.getFullHeightInRelation(37));
        resourceLine.setY(resourceProgress.getY() + resourceProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        // Free mode shows the disabled text at half alpha, and paid or finance mode shows the
        // plain text. Any other mode leaves the label without text.
        submitText = new TextView(this);
        submitText.setTextColor(Color.parseColor("#525b62"));
        submitText.setGravity(Gravity.RIGHT);
        if(buildMode.equals(BuildModes.freeBuildMode)) {
            submitText.setText("ثبت برنامه (غیر فعال)");
            submitText.setAlpha(0.5f);
        }
        if(buildMode.equals(BuildModes.paidBuildMode) || buildMode.equals(BuildModes.financeBuildMode)) {
            submitText.setText("ثبت برنامه");
        }
        submitText.setTypeface(LoadFonts.sansRegMain);
        submitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * ScreenController.heightRatio);
        componentDialog.addView(submitText);
        submitText.measure(0,0);
        submitText.setX(componentDialog.getLayoutParams().width - submitText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        submitText.setY(resourceLine.getY() + ScreenController.getFullHeightInRelation(37));

        submitTik = new ImageView(this);
        submitTik.setImageResource(R.drawable.tik);
        componentDialog.addView(submitTik);
        submitTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        submitTik.getLayoutParams().width = submitTik.getLayoutParams().height;
        submitTik.setX(ScreenController.getFullHeightInRelation(40));
        submitTik.setY(submitText.getY() + submitText.getMeasuredHeight()/2 - submitTik.getLayoutParams().height/2);

        submitProgress = new ImageView(this);
        Glide.with(this).load(Uri.parse("file:///android_asset/load.gif")).into(submitProgress);
        componentDialog.addView(submitProgress);
        submitProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        submitProgress.getLayoutParams().width = submitProgress.getLayoutParams().height;
        submitProgress.setX(ScreenController.getFullHeightInRelation(49));
        submitProgress.setY(submitText.getY() + submitText.getMeasuredHeight()/2 - submitProgress.getLayoutParams().height/2);

        RelativeLayout submitLine = new RelativeLayout(this);
        submitLine.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(submitLine);
        submitLine.getLayoutParams().width = (int) (componentDialog.getLayoutParams().width - (ScreenController.getFullHeightInRelation(37)*2));
        submitLine.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        submitLine.setX(ScreenController.getFullHeightInRelation(37));
        submitLine.setY(submitProgress.getY() + submitProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        // The free label takes precedence. Otherwise the text depends on hasTapsell, which also
        // decides in loadTapsell whether the ad child is started.
        tapsellText = new TextView(this);
        tapsellText.setTextColor(Color.parseColor("#525b62"));
        tapsellText.setGravity(Gravity.RIGHT);
        if(buildMode.equals(BuildModes.freeBuildMode)) {
            tapsellText.setText("تبلیغات تپسل (غیر فعال)");
            tapsellText.setAlpha(0.5f);
        } else if(hasTapsell) {
            tapsellText.setText("تبلیغات تپسل");
        } else {
            tapsellText.setText("تبلیغات تپسل  (عدم استفاده)");
        }
        tapsellText.setTypeface(LoadFonts.sansRegMain);
        tapsellText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * ScreenController.heightRatio);
        componentDialog.addView(tapsellText);
        tapsellText.measure(0,0);
        tapsellText.setX(componentDialog.getLayoutParams().width - tapsellText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        tapsellText.setY(submitLine.getY() + ScreenController.getFullHeightInRelation(37));

        tapsellTik = new ImageView(this);
        tapsellTik.setImageResource(R.drawable.tik);
        componentDialog.addView(tapsellTik);
        tapsellTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        tapsellTik.getLayoutParams().width = tapsellTik.getLayoutParams().height;
        tapsellTik.setX(ScreenController.getFullHeightInRelation(40));
        tapsellTik.setY(tapsellText.getY() + tapsellText.getMeasuredHeight()/2 - tapsellTik.getLayoutParams().height/2);

        tapsellProgress = new ImageView(this);
        Glide.with(this).load(Uri.parse("file:///android_asset/load.gif")).into(tapsellProgress);
        componentDialog.addView(tapsellProgress);
        tapsellProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        tapsellProgress.getLayoutParams().width = tapsellProgress.getLayoutParams().height;
        tapsellProgress.setX(ScreenController.getFullHeightInRelation(49));
        tapsellProgress.setY(tapsellText.getY() + tapsellText.getMeasuredHeight()/2 - tapsellProgress.getLayoutParams().height/2);

        RelativeLayout tapsellLine = new RelativeLayout(this);
        tapsellLine.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(tapsellLine);
        tapsellLine.getLayoutParams().width = (int) (componentDialog.getLayoutParams().width - (ScreenController.getFullHeightInRelation(37)*2));
        tapsellLine.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        tapsellLine.setX(ScreenController.getFullHeightInRelation(37));
        tapsellLine.setY(tapsellProgress.getY() + tapsellProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        // Same rule as the submit row, plus a not-used text when no menu item set "iap". Other
        // modes leave the label without text.
        iapText = new TextView(this);
        iapText.setTextColor(Color.parseColor("#525b62"));
        iapText.setGravity(Gravity.RIGHT);
        if(buildMode.equals(BuildModes.freeBuildMode)) {
            iapText.setText("پرداخت درون برنامه ای (غیر فعال)");
            iapText.setAlpha(0.5f);
        }
        if(buildMode.equals(BuildModes.paidBuildMode) || buildMode.equals(BuildModes.financeBuildMode)) {
            if(hasIap) {
                iapText.setText("پرداخت درون برنامه ای");
            } else {
                iapText.setText("پرداخت درون برنامه ای   (عدم استفاده)");
            }
        }
        iapText.setTypeface(LoadFonts.sansRegMain);
        iapText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * ScreenController.heightRatio);
        componentDialog.addView(iapText);
        iapText.measure(0,0);
        iapText.setX(componentDialog.getLayoutParams().width - iapText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        iapText.setY(tapsellLine.getY() + ScreenController.getFullHeightInRelation(37));

        iapTik = new ImageView(this);
        iapTik.setImageResource(R.drawable.tik);
        componentDialog.addView(iapTik);
        iapTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        iapTik.getLayoutParams().width = iapTik.getLayoutParams().height;
        iapTik.setX(ScreenController.getFullHeightInRelation(40));
        iapTik.setY(iapText.getY() + iapText.getMeasuredHeight()/2 - iapTik.getLayoutParams().height/2);

        iapProgress = new ImageView(this);
        Glide.with(this).load(Uri.parse("file:///android_asset/load.gif")).into(iapProgress);
        componentDialog.addView(iapProgress);
        iapProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        iapProgress.getLayoutParams().width = iapProgress.getLayoutParams().height;
        iapProgress.setX(ScreenController.getFullHeightInRelation(49));
        iapProgress.setY(iapText.getY() + iapText.getMeasuredHeight()/2 - iapProgress.getLayoutParams().height/2);

        RelativeLayout iapLine = new RelativeLayout(this);
        iapLine.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(iapLine);
        iapLine.getLayoutParams().width = (int) (componentDialog.getLayoutParams().width - (ScreenController.getFullHeightInRelation(37)*2));
        iapLine.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        iapLine.setX(ScreenController.getFullHeightInRelation(37));
        iapLine.setY(iapProgress.getY() + iapProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        // The icon row has no mode-dependent text, because loadIcon runs in every mode.
        iconText = new TextView(this);
        iconText.setTextColor(Color.parseColor("#525b62"));
        iconText.setGravity(Gravity.RIGHT);
        iconText.setText("نام و آیکن");
        iconText.setTypeface(LoadFonts.sansRegMain);
        iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * ScreenController.heightRatio);
        componentDialog.addView(iconText);
        iconText.measure(0,0);
        iconText.setX(componentDialog.getLayoutParams().width - iconText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        iconText.setY(iapLine.getY() + ScreenController.getFullHeightInRelation(37));

        iconTik = new ImageView(this);
        iconTik.setImageResource(R.drawable.tik);
        componentDialog.addView(iconTik);
        iconTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        iconTik.getLayoutParams().width = iconTik.getLayoutParams().height;
        iconTik.setX(ScreenController.getFullHeightInRelation(40));
        iconTik.setY(iconText.getY() + iconText.getMeasuredHeight()/2 - iconTik.getLayoutParams().height/2);

        iconProgress = new ImageView(this);
        Glide.with(this).load(Uri.parse("file:///android_asset/load.gif")).into(iconProgress);
        componentDialog.addView(iconProgress);
        iconProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        iconProgress.getLayoutParams().width = iconProgress.getLayoutParams().height;
        iconProgress.setX(ScreenController.getFullHeightInRelation(49));
        iconProgress.setY(iconText.getY() + iconText.getMeasuredHeight()/2 - iconProgress.getLayoutParams().height/2);

        RelativeLayout header1line1 = new RelativeLayout(this);
        header1line1.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(header1line1);
        header1line1.getLayoutParams().width = componentDialog.getLayoutParams().width;
        header1line1.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        header1line1.setX(0);
        header1line1.setY(iconTik.getY() + iconTik.getLayoutParams().height + ScreenController.getFullHeightInRelation(50));

        // Cancel works at any step. If a child activity is open, its later result still arrives,
        // but any non-OK result leads to the same canceled path.
        TextView cancel = new TextView(this);
        cancel.setTextColor(Color.parseColor("#2772b3"));
        cancel.setGravity(Gravity.RIGHT);
        cancel.setText("انصراف");
        cancel.setTypeface(LoadFonts.sansMed);
        componentDialog.addView(cancel);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36f * ScreenController.heightRatio);
        cancel.measure(0,0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops the pending step, sets the flag and finishes. The flag stops further
                // child activities and the RESULT_OK result, and onDestroy then removes the temp folder.
                handler.removeCallbacks(runnable);
                canceled = true;
                finish();
            }
        });
        cancel.setX(ScreenController.getFullHeightInRelation(51));
        cancel.setY(header1line1.getY() + ScreenController.getFullHeightInRelation(50));
        // Dialog height is the cancel button's bottom plus a 50-unit margin. The dialog is then
        // re-centred vertically with the real height.
        componentDialog.getLayoutParams().height = (int) (cancel.getY()+cancel.getMeasuredHeight()+(int) ScreenController.getFullHeightInRelation(50));
        componentDialog.setY(ScreenController.screenHeight/2 - componentDialog.getLayoutParams().height/2);

        // Every row starts grey with its tick and spinner hidden; FILES runs one second later.
        setDefault();
        handler = new Handler();
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Removing callbacks stops any step posted for this activity from running after it is gone.
     * The temp folder is deleted on every exit that has not reached the uncanceled FINISH branch,
     * including cancel and child failure; a failed delete is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        if(!finished) {
            try {
                FileUtils.deleteDirectory(new File(projectPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts all six rows in the waiting state. Called once before the first step, and it must run
     * after all row views exist.
     */
    public void setDefault() {
        filesText.setTextColor(Color.parseColor(defaultTextColor));
        resourceTex.setTextColor(Color.parseColor(defaultTextColor));
        tapsellText.setTextColor(Color.parseColor(defaultTextColor));
        iapText.setTextColor(Color.parseColor(defaultTextColor));
        submitText.setTextColor(Color.parseColor(defaultTextColor));
        iconText.setTextColor(Color.parseColor(defaultTextColor));
        filesTik.setVisibility(View.GONE);
        resourceTik.setVisibility(View.GONE);
        tapsellTik.setVisibility(View.GONE);
        iapTik.setVisibility(View.GONE);
        submitTik.setVisibility(View.GONE);
        iconTik.setVisibility(View.GONE);
        filesProgress.setVisibility(View.GONE);
        resourceProgress.setVisibility(View.GONE);
        tapsellProgress.setVisibility(View.GONE);
        iapProgress.setVisibility(View.GONE);
        submitProgress.setVisibility(View.GONE);
        iconProgress.setVisibility(View.GONE);
    }

    /**
     * First row only; nothing is marked done yet.
     */
    public void loadFiles() {
        filesText.setTextColor(Color.parseColor(loadColor));
        filesProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the files row done and starts the resource row. The two are swapped together so only
     * one spinner shows at a time.
     */
    public void loadResource() {
        filesText.setTextColor(Color.parseColor(doneColor));
        filesProgress.setVisibility(View.GONE);
        filesTik.setVisibility(View.VISIBLE);

        resourceTex.setTextColor(Color.parseColor(loadColor));
        resourceProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Marks resources done. In free mode it goes straight to TAPSELL; otherwise it starts the
     * submit child with request 71445, whose OK result moves to TAPSELL. If canceled is already
     * set, nothing is posted and the sequence stops here.
     */
    public void loadSubmit() {
        resourceTex.setTextColor(Color.parseColor(doneColor));
        resourceProgress.setVisibility(View.GONE);
        resourceTik.setVisibility(View.VISIBLE);
        if(buildMode.equals(BuildModes.freeBuildMode)) {
            step = TAPSELL;
            handler.postDelayed(runnable, 500);
        } else {
            submitText.setTextColor(Color.parseColor(loadColor));
            submitProgress.setVisibility(View.VISIBLE);
            if (!canceled) {
                Intent i = new Intent("ir.lorlelia.appche.core.finance.SubmitAppComponent");
                i.putExtra("package", appObject.getPackageName());
                i.putExtra("label", appObject.getName());
                i.putExtra("buildMode", buildMode);
                i.putExtra("type", "blux");
                startActivityForResult(i, 71445);
            }
        }
    }

    /**
     * The submit row is marked done only outside free mode, because in free mode it never started.
     * The ad child (7452) is started only when hasTapsell is true and the build is not canceled,
     * and it is passed any ids stored by an earlier build. Otherwise IAP is posted directly.
     */
    public void loadTapsell() {
        if(!buildMode.equals(BuildModes.freeBuildMode)) {
            submitText.setTextColor(Color.parseColor(doneColor));
            submitProgress.setVisibility(View.GONE);
            submitTik.setVisibility(View.VISIBLE);
        }

        if(buildMode.equals(BuildModes.freeBuildMode)) {
            step = IAP;
            handler.postDelayed(runnable, 500);
        } else {
            tapsellText.setTextColor(Color.parseColor(loadColor));
            tapsellProgress.setVisibility(View.VISIBLE);

            String storedTapsellShenase = dataRegister.giveItToMe("tapsellShenase");
            String storedTapsellStandardTablighgah = dataRegister.giveItToMe("tapsellStandardTablighgah");
            // When no child is started, the row still shows its spinner until loadIap marks it
            // done.
            if (hasTapsell && !canceled) {
                Intent i = new Intent("ir.lorlelia.appche.core.finance.TapsellGetId");
                i.putExtra("package", appObject.getPackageName());
                if (storedTapsellShenase != null)
                    i.putExtra("tapsellShenase", storedTapsellShenase);
                if (storedTapsellStandardTablighgah != null)
                    i.putExtra("tapsellStandardTablighgah", storedTapsellStandardTablighgah);
                startActivityForResult(i, 7452);
            } else {
                step = IAP;
                handler.postDelayed(runnable, 500);
            }
        }
    }

    /**
     * Marks the ad row done outside free mode, then starts the IAP child (36478) only when hasIap
     * is true and the build is not canceled; otherwise ICON is posted directly.
     */
    public void loadIap() {
        if(!buildMode.equals(BuildModes.freeBuildMode)) {
            tapsellText.setTextColor(Color.parseColor(doneColor));
            tapsellProgress.setVisibility(View.GONE);
            tapsellTik.setVisibility(View.VISIBLE);
        }

        if(buildMode.equals(BuildModes.freeBuildMode)) {
            step = ICON;
            handler.postDelayed(runnable, 500);
        } else {
            iapText.setTextColor(Color.parseColor(loadColor));
            iapProgress.setVisibility(View.VISIBLE);

            String storedRsaShenase = dataRegister.giveItToMe("iapShenase");
            String storedRsaMarket = dataRegister.giveItToMe("iapMarket");
            if (hasIap && !canceled) {
                Intent i = new Intent("ir.lorlelia.appche.core.finance.IapGetId");
                i.putExtra("package", appObject.getPackageName());
                if (storedRsaShenase != null) {
                    i.putExtra("iapShenase", storedRsaShenase);
                    // The market extra is sent only together with a stored iapShenase. A missing
                    // stored market falls back to a fixed default string.
                    i.putExtra("iapMarket", storedRsaMarket != null ? storedRsaMarket : "BAZAAR");
                }
                startActivityForResult(i, 36478);
            } else {
                step = ICON;
                handler.postDelayed(runnable, 500);
            }
        }
    }

    /**
     * Marks the IAP row done outside free mode, starts the icon row and always posts MANIFEST, so
     * the actual icon copy happens in editManifest.
     */
    public void loadIcon() {
        if(!buildMode.equals(BuildModes.freeBuildMode)) {
            iapText.setTextColor(Color.parseColor(doneColor));
            iapProgress.setVisibility(View.GONE);
            iapTik.setVisibility(View.VISIBLE);
        }

        iconText.setTextColor(Color.parseColor(loadColor));
        iconProgress.setVisibility(View.VISIBLE);

        step = MANIFEST;
        handler.postDelayed(runnable, 500);
    }

    /**
     * The longer 1500 ms delay keeps the last tick on screen before the FINISH branch closes the
     * activity.
     */
    public void loadFinish() {
        iconText.setTextColor(Color.parseColor(doneColor));
        iconProgress.setVisibility(View.GONE);
        iconTik.setVisibility(View.VISIBLE);

        step = FINISH;
        handler.postDelayed(runnable, 1500);
    }

    /**
     * Deletes any earlier temp folder so unzip writes into an empty directory. A failed delete is
     * only printed and unzip still runs.
     */
    public void extractFiles() {
        try {
            FileUtils.deleteDirectory(new File(projectPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Decompress.unzip(this, "BluxTheme.zip", projectPath, ppath);
    }

    /**
     * Copies the app database file, named by DataRegister.dbName, from appPath into the given
     * assets folder, replacing any copy already there. IOException is passed to the caller.
     */
    public void copyDatabase(String assetsPath) throws IOException {
        FileUtils.copyFile(new File(appPath + DataRegister.dbName), new File(assetsPath + DataRegister.dbName));
    }

    /**
     * Appended to by copyResources and never cleared. Index i in all three menu lists refers to
     * the same menu item.
     */
    ArrayList<String> menuImagesIds = new ArrayList<String>();
    ArrayList<String> menuImagesUris = new ArrayList<String>();
    ArrayList<String> menuImagesCacheFiles = new ArrayList<String>();

    /**
     * Kept in step by index in the same way: each entry pairs an image or video-thumb URI with its
     * cache file name.
     */
    ArrayList<String> listImagesUris = new ArrayList<String>();
    ArrayList<String> listImagesCacheFiles = new ArrayList<String>();

    /**
     * Copies the database, then copies the splash, logo, about, menu and sub-list images into
     * projectPath/assets/images/ through MakeItReady.copyImagesWithResizing. Any IOException or
     * JSONException skips everything after the failing call and is only printed. The SUBMIT step
     * continues either way.
     */
    public void copyResources() {
        String assetsPath = projectPath + "assets/";
        String imagesDirectory = appPath + "images/";
        try {
            // copy database to assets folder
            copyDatabase(assetsPath);

            // splash image
            String storedSplashImage = dataRegister.giveItToMe("splash_image");
            String storedSplashColor = dataRegister.giveItToMe("splash_color");

            // The old-mode flags from BluxSplashActivity decide how the stored splash colour and
            // image strings are read into a background mode, a background value and a logo value.
            boolean isSplashBgOldMode = BluxSplashActivity.isSplashBgOldMode(storedSplashColor);
            boolean isSplashImageOldMode = BluxSplashActivity.isSplashImageOldMode(storedSplashImage);
            int splashBackgroundMode = BluxSplashActivity.splashBgmode(isSplashBgOldMode, storedSplashColor);
            String splashBackgroundValue = BluxSplashActivity.splashBgValue(isSplashBgOldMode, storedSplashColor);
            BluxSplashActivity.splashPatternColor(isSplashBgOldMode, storedSplashColor);
            BluxSplashActivity.isLogoNeedBg(isSplashImageOldMode, storedSplashImage);
            BluxSplashActivity.hasLogo(isSplashImageOldMode, storedSplashImage);
            String logoValue = BluxSplashActivity.logoValue(isSplashImageOldMode, storedSplashImage);

            // images
            if(splashBackgroundMode == BluxSplashActivity.IMAGESPLASH || splashBackgroundMode == BluxSplashActivity.PATTERNSPLASH) {
                // Only image and pattern backgrounds name a file; colour-only modes copy nothing
                // here.
                String splashImageCacheFile = dataRegister.giveCacheToMe(splashBackgroundValue);
                // URIs that Urichecker reports as assets or resource URIs are not copied. Every
                // other image is copied from appPath/images/ to assets/images/ under the same
                // cache file name.
                if(!( Urichecker.isAssetsUri(splashBackgroundValue) || Urichecker.isResourceUri(splashBackgroundValue) )) {
                    MakeItReady.copyImagesWithResizing(new File(imagesDirectory + splashImageCacheFile), new File(assetsPath+"images/"+splashImageCacheFile));
                }
            }

            // logo image
            String logoImageCacheFile = dataRegister.giveCacheToMe(logoValue);
            // The logo is copied under the same URI rule, with no check on hasLogo.
            if(!( Urichecker.isAssetsUri(logoValue) || Urichecker.isResourceUri(logoValue) )) {
                MakeItReady.copyImagesWithResizing(new File(imagesDirectory + logoImageCacheFile), new File(assetsPath+"images/"+logoImageCacheFile));
            }

            // about us image
            String aboutImageUri = dataRegister.giveItToMe("about_image");
            // The about image's cache name is resolved now but copied only after the menu scan. A
            // JSON error in the scan therefore also skips the about image.
            String aboutImageCacheFile = dataRegister.giveCacheToMe(aboutImageUri);

            // menu items images + list activity images
            String menuListJsonString = dataRegister.giveItToMe("menu_list_data");
            // Each menu item must have "id" and "image". getString throws otherwise, and the outer
            // catch then ends every copy that follows.
            JSONArray jsonArray = new JSONArray(menuListJsonString);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                menuImagesIds.add(jsonObject.getString("id"));
                String uriPath = jsonObject.getString("image");
                menuImagesUris.add(uriPath);
                menuImagesCacheFiles.add(dataRegister.giveCacheToMe(uriPath));
            }

            for (int i=0; i<menuImagesIds.size(); i++) {
                String menuId = menuImagesIds.get(i);
                // Sub-list data is stored under the menu item's id as a JSON array. A null value
                // means the item has no sub-list and is skipped.
                String thisIdData = dataRegister.giveItToMe(menuId);
                if(thisIdData != null) {
                    JSONArray subLists = new JSONArray(thisIdData);
                    for (int j=0; j<subLists.length(); j++) {
                        JSONObject sublistItem = subLists.getJSONObject(j);
                        // Entries without "id" are ignored. Entries without "content" are
                        // old-format and are converted before their elements are read.
                        if(sublistItem.has("id")) {
                            if(!sublistItem.has("content")) {
                                // convert old data to new data
                                sublistItem = BluxListActivity.converOldJsobObjectToNew(sublistItem);
                            }
                            // This inner catch limits a malformed entry to losing its own
                            // remaining elements. Later entries and menus are still scanned.
                            try {
                                JSONArray sublistItemElementsList = sublistItem.getJSONArray("content");
                                for (int k=0; k<sublistItemElementsList.length(); k++) {
                                    JSONObject sublistItemElementsListItem = sublistItemElementsList.getJSONObject(k);
                                    String type = sublistItemElementsListItem.getString("type");
                                    // Image elements contribute their "path" and video elements
                                    // their "thumb_big". Other element types add nothing, and the
                                    // two lists grow together.
                                    if(type.equals("image")) {
                                        listImagesUris.add(sublistItemElementsListItem.getString("path"));
                                        listImagesCacheFiles.add(dataRegister.giveCacheToMe(sublistItemElementsListItem.getString("path")));
                                    }
                                    if(type.equals("video")) {
                                        listImagesUris.add(sublistItemElementsListItem.getString("thumb_big"));
                                        listImagesCacheFiles.add(dataRegister.giveCacheToMe(sublistItemElementsListItem.getString("thumb_big")));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if(!( Urichecker.isAssetsUri(aboutImageUri) || Urichecker.isResourceUri(aboutImageUri) )) {
                MakeItReady.copyImagesWithResizing(new File(imagesDirectory + aboutImageCacheFile), new File(assetsPath+"images/"+aboutImageCacheFile));
            }

            for (int i=0; i<menuImagesCacheFiles.size(); i++) {
                if(!( Urichecker.isAssetsUri(menuImagesUris.get(i)) || Urichecker.isResourceUri(menuImagesUris.get(i)) )) {
                    MakeItReady.copyImagesWithResizing(new File(imagesDirectory + menuImagesCacheFiles.get(i)), new File(assetsPath+"images/"+menuImagesCacheFiles.get(i)));
                }
            }

            // The same URI rule applies to every collected sub-list image and video thumb, in the
            // order they were found.
            for (int i=0; i<listImagesCacheFiles.size(); i++) {
                if(!( Urichecker.isAssetsUri(listImagesUris.get(i)) || Urichecker.isResourceUri(listImagesUris.get(i)) )) {
                    MakeItReady.copyImagesWithResizing(new File(imagesDirectory + listImagesCacheFiles.get(i)), new File(assetsPath+"images/"+listImagesCacheFiles.get(i)));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any result other than RESULT_OK, from any of the three children, cancels and finishes.
     * onDestroy then deletes the temp folder. An OK result must carry extras, because getExtras()
     * is used without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // Ad child: the returned ids are kept for editManifest and stored for the next build,
            // which loadTapsell passes back to the child. Then IAP is posted.
            if (requestCode == 7452) {
                tapsellShenase = data.getExtras().getString("tapsellShenase");
                tapsellStandardTablighgah = data.getExtras().getString("tapsellStandardTablighgah");
                dataRegister.storeItForMe("tapsellShenase", tapsellShenase);
                dataRegister.storeItForMe("tapsellStandardTablighgah", tapsellStandardTablighgah);

                step = IAP;
                handler.postDelayed(runnable, 500);
            }

            // IAP child: iapMarket set here is what editManifest later uses to choose the billing
            // permission.
            if (requestCode == 36478) {
                iapShenase = data.getExtras().getString("iapShenase");
                iapMarket = data.getExtras().getString("iapMarket");
                dataRegister.storeItForMe("iapShenase", iapShenase);
                dataRegister.storeItForMe("iapMarket", iapMarket);

                step = ICON;
                handler.postDelayed(runnable, 500);
            }

            // Submit child: the returned id is stored and the sequence resumes at TAPSELL.
            if (requestCode == 71445) {
                appDbId = data.getExtras().getString("appDbId");
                dataRegister.storeItForMe("appDbId", appDbId);

                step = TAPSELL;
                handler.postDelayed(runnable, 500);
            }
        }
        else {
            canceled = true;
            finish();
        }
    }

    /**
     * Rewrites projectPath/AndroidManifest.xml in place, then copies the launcher icon and copies
     * the database into assets a second time. This second copy runs after the child results were
     * stored through dataRegister. Checked exceptions are only printed, and loadFinish still runs
     * afterwards, so a failed edit still ends with RESULT_OK.
     */
    private void editManifest(String projectPath) {
        try {
            String manifestPath = projectPath + "AndroidManifest.xml";
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // The default DocumentBuilderFactory is not namespace aware, so attributes are found
            // by their literal qualified names such as "android:label".
            Document doc = docBuilder.parse(new File(manifestPath));

            // change package name and versions
            Node manifestNode = doc.getFirstChild();
            // Expects the manifest element to be the document's first child node.
            NamedNodeMap attr = manifestNode.getAttributes();

            // The template must already carry the package, android:versionCode and
            // android:versionName attributes; their values are replaced, not added.
            Node packageAttr = attr.getNamedItem("package");
            packageAttr.setTextContent(appObject.getPackageName());

            Node versionAttr = attr.getNamedItem("android:versionCode");
            versionAttr.setTextContent(appObject.getVersionCode() + "");

            Node versionNameAttr = attr.getNamedItem("android:versionName");
            versionNameAttr.setTextContent(appObject.getVersionName());

            // change application label name
            Node applicationNode = doc.getElementsByTagName("application").item(0);
            // Uses the first application element and replaces its existing android:label with the
            // app name.
            NamedNodeMap applicationAttrs = applicationNode.getAttributes();

            Node labelNameAttr = applicationAttrs.getNamedItem("android:label");
            labelNameAttr.setTextContent(appObject.getName());

            // add billing permission for the chosen market
            Element marketPermission = doc.createElement("uses-permission");
            // Each of the two market strings the code recognises maps to its billing permission.
            // Any other value, or null when the IAP child never returned, leaves the text empty,
            // and the element is then never appended.
            String permissonText = "";
            if(iapMarket != null) {
                if(iapMarket.equals("BAZAAR"))
                    permissonText = "com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR";
                if(iapMarket.equals("MYKET"))
                    permissonText = "ir.mservices.market.BILLING";
            }
            marketPermission.setAttribute("android:name", permissonText);
            if(!permissonText.equals("")) manifestNode.appendChild(marketPermission);

            // set tapsell id
            if(hasTapsell && !buildMode.equals(BuildModes.freeBuildMode)) {
                // Runs only outside free mode with hasTapsell. It scans every meta-data element
                // and replaces the android:value of the two entries whose android:name matches, so
                // the template must already contain them.
                NodeList metaDataS = doc.getElementsByTagName("meta-data");
                for (int i = 0; i < metaDataS.getLength(); i++) {
                    Element metaDataItem = (Element) metaDataS.item(i);
                    NamedNodeMap metaAttrs = metaDataItem.getAttributes();

                    Node metaNameMeta = metaAttrs.getNamedItem("android:name");
                    if (metaNameMeta.getNodeValue().equals("TapsellToken")) {
                        metaNameMeta.setNodeValue("TapsellToken");
                        Node tapsellValueMeta = metaAttrs.getNamedItem("android:value");
                        tapsellValueMeta.setNodeValue(tapsellShenase);
                    }

                    if (metaNameMeta.getNodeValue().equals("TapsellStandardTablighgah")) {
                        metaNameMeta.setNodeValue("TapsellStandardTablighgah");
                        Node tapsellValueMeta = metaAttrs.getNamedItem("android:value");
                        tapsellValueMeta.setNodeValue(tapsellStandardTablighgah);
                    }
                }
            }

            // Runs after the market permission above, if any, has been appended, so it is part of
            // the list scanned here.
            if(!hasIap) {
                // Only entries whose name is the first market's billing permission are removed.
                // Permissions of any other market stay in place.
                NodeList permissionNodes = doc.getElementsByTagName("uses-permission");
                for (int i = 0; i < permissionNodes.getLength(); i++) {
                    Element permissionItem = (Element) permissionNodes.item(i);
                    NamedNodeMap permissionAttrs = permissionItem.getAttributes();

                    Node permissionNameAttr = permissionAttrs.getNamedItem("android:name");
                    if (permissionNameAttr.getNodeValue().equals("com.farsitel.bazaar.permission.PAY_THROUGH_BAZAAR")) {
                        permissionItem.getParentNode().removeChild(permissionItem);
                    }
                }
            }

            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // Writes the edited tree back over the same manifest file, with indentation turned on.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            StreamResult result = new StreamResult(new File(manifestPath));
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);

            // The app's ic.png becomes the launcher icon in the temp project's
            // res/drawable-hdpi-v4 folder.
            MakeItReady.copyImagesWithResizing(new File(appPath+"ic.png"), new File(projectPath + "res/drawable-hdpi-v4/ic_launcher.png"));

            String assetsPath = projectPath + "assets/";
            // Copied again so the packaged database includes values stored by onActivityResult
            // after copyResources had already run.
            copyDatabase(assetsPath);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
