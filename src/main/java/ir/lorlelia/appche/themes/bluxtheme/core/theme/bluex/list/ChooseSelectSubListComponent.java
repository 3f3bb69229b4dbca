/*
 * Shows a centered, dialog-style list of items passed in as JSON, can merge in items fetched from
 * a server, and returns the item the user taps to the caller. onCreate reads the intent extras and
 * places every view in absolute pixels scaled through ScreenController. When online use is allowed
 * but the list is not yet online, it starts a two-step fetch: requestAppId obtains appOnlineId,
 * then requestGetList downloads the online items. Both requests share the spinner, the retry
 * button and the appOnlineId field, and a successful download ends in updateList, which rebuilds
 * every item view from jsonArrayTotal. onlineTotal keeps the downloaded objects so getItemView can
 * flag online items by reference, and onActivityResult edits jsonArrayTotal before redrawing.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aaa;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aab;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Aba;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Abb;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Baa;
import ir.lorlelia.appche.themes.bluxtheme.core.data.Bab;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.blocks.RequestServer;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.ServerResultListener;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSelectSubListComponent extends Activity {

    /**
     * Dialog panel whose layout-param width and height are the reference sizes for placing every
     * later view, so it must be sized before they are positioned.
     */
    AbsoluteLayout componentDialog;
    AbsoluteLayout viewRoot;

    /**
     * Content layout inside the scroll view that holds the item views; kept so the next updateList
     * can clear the previous one.
     */
    AbsoluteLayout absoluteLayout;

    ScrollView scrollView;

    JSONObject jsonObjectData;
    /**
     * Items currently shown and returned on selection. It starts as the intent's "list" and is
     * replaced by the merged array after an online fetch, or by edits in onActivityResult.
     */
    JSONArray jsonArrayTotal;
    /**
     * When true the list is treated as already holding online items, so no fetch is made.
     */
    boolean listOnline;

    /**
     * Intent flag; when false the server is never contacted and the list stays local.
     */
    boolean hasOnline;
    /**
     * Null until known. It is set from the intent or by a successful requestAppId, and passed back
     * to the caller on selection.
     */
    String appOnlineId;
    /**
     * Sent to the server when requesting appOnlineId; the retry button reuses it.
     */
    long buildTime;

    /**
     * One-pixel divider under the title; its position anchors the spinner, the retry button and
     * the scroll view.
     */
    private RelativeLayout header1line1;
    private ImageView loadingImage;

    /**
     * Retry button shown after failures. It sits at the spinner's height, and each path shows only
     * one of the two.
     */
    private AbsoluteLayout retryPlace;

    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

    Handler rotateHandler = new Handler();
    /**
     * Turns the loading image 6 degrees every 25 ms, so a full turn takes 60 steps, or 1.5 s. It
     * reschedules itself only while the image is visible, so hiding the image is what ends the
     * loop.
     */
    Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            loadingImage.setRotation(loadingImage.getRotation() + 6);
            if (loadingImage.getVisibility() == View.VISIBLE)
                rotateHandler.postDelayed(rotateRunnable, 25);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluex);

        viewRoot = (AbsoluteLayout) findViewById(R.id.view_root);
        // Semi-transparent black fills the screen behind the dialog.
        viewRoot.setBackgroundColor(Color.parseColor("#88000000"));

        // Must run before any getFullHeightInRelation call below, since every size and position is
        // scaled through it.
        ScreenController.init(this);

        // The getExtras() result is used without a check, so the caller must always supply extras.
        String data = getIntent().getExtras().getString("data");
        appOnlineId = getIntent().getExtras().getString("appOnlineId");
        buildTime = getIntent().getExtras().getLong("buildTime");
        hasOnline = getIntent().getExtras().getBoolean("hasOnline");

        try {
            // If parsing fails, the stack trace is printed and listOnline and jsonArrayTotal keep
            // their field defaults.
            jsonObjectData = new JSONObject(data);

            listOnline = jsonObjectData.getBoolean("listOnline");
            jsonArrayTotal = jsonObjectData.getJSONArray("list");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        componentDialog = new AbsoluteLayout(this);
        viewRoot.addView(componentDialog);

        // Height is 1057 units scaled to the screen, and width follows a fixed ratio; for a scaled
        // height of 1057 px the width is 663 px.
        componentDialog.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1057);
        componentDialog.getLayoutParams().width = (int) (componentDialog.getLayoutParams().height * 0.6272469252601703);
        componentDialog.setBackgroundResource(R.drawable.dialog_view_round);

        TextView pageName = new TextView(this);
        pageName.setTextColor(Color.parseColor("#3e4447"));
        pageName.setGravity(Gravity.RIGHT);
        pageName.setText("ویرایش آیتم ها");
        pageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38 * ScreenController.heightRatio);
        pageName.setTypeface(LoadFonts.sansRegMain);
        componentDialog.addView(pageName);

        // measure(0, 0) measures with no size limits, so the measured height is ready before
        // layout and the divider can be placed below the title.
        pageName.measure(0, 0);
        // The title spans the dialog width minus 39 scaled units of margin on each side, and is
        // centered.
        pageName.getLayoutParams().width = (componentDialog.getLayoutParams().width - (int) (ScreenController.getFullHeightInRelation(39) * 2));
        pageName.setX(componentDialog.getLayoutParams().width / 2 - pageName.getLayoutParams().width / 2);
        pageName.setY(ScreenController.getFullHeightInRelation(40));

        header1line1 = new RelativeLayout(this);
        header1line1.setBackgroundColor(Color.parseColor("#ececec"));
        componentDialog.addView(header1line1);

        header1line1.getLayoutParams().width = componentDialog.getLayoutParams().width;
        header1line1.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);

        header1line1.setX(0);
        header1line1.setY(pageName.getY() + pageName.getMeasuredHeight() + ScreenController.getFullHeightInRelation(40));

        loadingImage = new ImageView(this);
        loadingImage.setVisibility(View.GONE);
        loadingImage.setImageResource(R.drawable.blux_loading);
        componentDialog.addView(loadingImage);

        loadingImage.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(64);
        loadingImage.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(64);

        // Centered horizontally, 20 units below the divider.
        loadingImage.setX(header1line1.getX() + header1line1.getLayoutParams().width / 2 - loadingImage.getLayoutParams().width / 2);
        loadingImage.setY(header1line1.getY() + header1line1.getLayoutParams().height + ScreenController.getFullHeightInRelation(20));

        retryPlace = new AbsoluteLayout(this);
        retryPlace.setBackgroundResource(R.drawable.retry_online);
        retryPlace.setVisibility(View.GONE);
        componentDialog.addView(retryPlace);

        retryPlace.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(65);
        // Shares the spinner's Y position because the two take turns in the same slot.
        retryPlace.setY(loadingImage.getY());

        TextView buttonText = new TextView(this);
        buttonText.setTextColor(Color.parseColor("#5b5f61"));
        buttonText.setText("تلاش مجدد");
        buttonText.setTypeface(LoadFonts.sansWebReg);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * ScreenController.heightRatio);
        retryPlace.addView(buttonText);

        buttonText.measure(0, 0);
        buttonText.setY(retryPlace.getLayoutParams().height / 2 - buttonText.getMeasuredHeight() / 2 - ScreenController.getFullHeightInRelation(3));

        // Button width is the measured text width plus 36 scaled units of padding per side; at a
        // scale of 1, 100 px of text gives 172 px.
        retryPlace.getLayoutParams().width = (int) (buttonText.getMeasuredWidth() + (2 * ScreenController.getFullHeightInRelation(36)));
        retryPlace.setX(componentDialog.getLayoutParams().width / 2 - retryPlace.getLayoutParams().width / 2);

        // Text is centered in the button and nudged 4 units left, after the 3-unit upward nudge
        // above.
        buttonText.setX(retryPlace.getLayoutParams().width / 2 - buttonText.getMeasuredWidth() / 2 - ScreenController.getFullHeightInRelation(4));

        retryPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the step that is still missing: without appOnlineId both requests
                // run again, otherwise only the list request.
                if (appOnlineId == null)
                    requestAppId(buildTime);
                else
                    requestGetList(appOnlineId);
            }
        });

        scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        ViewUtils.setScrollbarColor(this, scrollView);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        componentDialog.addView(scrollView);

        // 15 units narrower than the dialog and shifted 5 units left of center.
        scrollView.getLayoutParams().width = (int) (componentDialog.getLayoutParams().width - (ScreenController.getFullHeightInRelation(15)));
        scrollView.setX(componentDialog.getLayoutParams().width / 2 - scrollView.getLayoutParams().width / 2 - ScreenController.getFullHeightInRelation(5));
        // Placed first below the spinner slot, with the remaining dialog height; the branches
        // below move it up to the divider when no spinner will show.
        scrollView.setY(loadingImage.getY() + loadingImage.getLayoutParams().height + ScreenController.getFullHeightInRelation(20));
        scrollView.getLayoutParams().height = (int) (componentDialog.getLayoutParams().height - loadingImage.getY() - loadingImage.getLayoutParams().height - ScreenController.getFullHeightInRelation(20));

        // Centered on the screen using the computed layout-param size.
        componentDialog.setX(ScreenController.screenWidth / 2 - componentDialog.getLayoutParams().width / 2);
        componentDialog.setY(ScreenController.screenHeight / 2 - componentDialog.getLayoutParams().height / 2);

        // The fetch runs only when online use is allowed and the list is not already online.
        // Otherwise the spinner slot is skipped and the scroll view moves up.
        if (hasOnline) {
            if (!listOnline) {
                if (appOnlineId == null)
                    requestAppId(buildTime);
                else
                    requestGetList(appOnlineId);
            } else
                scrollView.setY(header1line1.getY() + header1line1.getLayoutParams().height + ScreenController.getFullHeightInRelation(20));
        } else
            scrollView.setY(header1line1.getY() + header1line1.getLayoutParams().height + ScreenController.getFullHeightInRelation(20));

        // Local items are drawn at once; a later online result redraws with the merged list.
        updateList(scrollView);

        // An empty listener makes the dialog clickable, so taps inside it are consumed by the
        // dialog.
        componentDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * First step of the online fetch. It shows the spinner, hides retry, and posts the build time,
     * device code, version code and the Abb.a() value under keys computed at runtime from literal
     * strings.
     */
    private void requestAppId(long buildTime) {
        loadingImage.setVisibility(View.VISIBLE);
        rotateHandler.post(rotateRunnable);

        retryPlace.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();

        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXQ5X2ldWk9qeF52YT4=")))))), "" + buildTime);
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(this));
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(this) + "");
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+")))))), Abb.a());

        RequestServer.ServerConnectAsync serverConnectAsync = new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVJUGl/PUtrf044aXJeT2lMQcKBa3xeT2xSXnVqeMKAdWpYQcKBa3hKYFl0cDphf0pgWX5RYGl9WXZrcFZQbHhSOlR+d0xrOFpQaT4=")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String output) {
                loadingImage.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    String status = jsonObject.getString("status");
                    // On SUCCESS the id is stored in the field before chaining to requestGetList,
                    // so a later retry skips this step.
                    if (status.equals("SUCCESS")) {
                        appOnlineId = jsonObject.getString(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVZX1t/SmBhPg==")))))));
                        requestGetList(appOnlineId);
                    }
                    // A status other than SUCCESS or ERROR only hides the spinner; no retry button
                    // or error is shown.
                    if (status.equals("ERROR")) {
                        showError(ChooseSelectSubListComponent.this, jsonObject.getString("code"), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable responses are reported as CLC-20 and transport failures below as
                    // CLC-21; showError leaves the retry button visible for both.
                    showError(ChooseSelectSubListComponent.this, "CLC-20", "خطا در ارتباط با سرور");
                }
            }

            @Override
            public void onException(Exception e) {
                loadingImage.setVisibility(View.GONE);
                e.printStackTrace();
                showError(ChooseSelectSubListComponent.this, "CLC-21", "خطا در ارتباط با سرور");
            }
        });
        serverConnectAsync.execute();
    }

    /**
     * Second step: downloads the online items for appOnlineId, sending the same device, version
     * and Abb.a() parameters.
     */
    private void requestGetList(String appOnlineId) {
        loadingImage.setVisibility(View.VISIBLE);
        // Removing pending callbacks first keeps a single rotation loop, so a call made while the
        // spinner already turns does not double its speed.
        rotateHandler.removeCallbacks(rotateRunnable);
        rotateHandler.post(rotateRunnable);

        retryPlace.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();

        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVZX1t/SmBhPg==")))))), appOnlineId + "");
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PXRWX2k6Xk9iPg==")))))), Abb.getDeviceCode(this));
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVdT2J+VnNqfnQ6a8KBXnVsPg==")))))), Abb.getVersionCode(this) + "");
        params.put(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PT1eOmk+")))))), Abb.a());

        RequestServer.ServerConnectAsync serverConnectAsync = new RequestServer.ServerConnectAsync(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUVFSWt3SnZUwoJaO2t4woBNanBaO2pdQcKBa3xeT2xSXnVqeMKAdWpYQcKBa3hKYFl0cDphf0pgWX5RYGl9WXZrcFZQbHhSOlR+d0xrOFpQaT4=")))))), params, new ServerResultListener() {
            @Override
            public void onResult(String output) {
                loadingImage.setVisibility(View.GONE);
                // Once any response arrives the spinner slot is no longer needed, so the scroll
                // view moves up under the divider whatever the outcome.
                scrollView.setY(header1line1.getY() + header1line1.getLayoutParams().height + ScreenController.getFullHeightInRelation(20));

                try {
                    JSONObject jsonObject = new JSONObject(output);
                    String status = jsonObject.getString("status");

                    if (status.equals("SUCCESS")) {
                        JSONArray jsonArrayBase = jsonObject.getJSONArray(new Bab().ab(new Aaa().aa(new Aba().teat(new Baa().rp4(new Aab().aa(new Bab().ab("PUV/X2E4QU9sPg==")))))));

                        JSONArray jsonArray = new JSONArray();

                        // Server order is reversed, so [a, b, c] becomes [c, b, a].
                        for (int i = jsonArrayBase.length() - 1; i >= 0; i--)
                            jsonArray.put(jsonArrayBase.get(i));

                        // Online items (newest first) go before the local ones
                        JSONArray newAllJsonArray = new JSONArray();

                        // The same object references go into onlineTotal and the merged list,
                        // which lets getItemView recognise online items by identity.
                        onlineTotal = jsonArray;

                        for (int i = 0; i < onlineTotal.length(); i++)
                            newAllJsonArray.put(onlineTotal.get(i));

                        // Local items follow the online ones, so online [c, b, a] and local [x, y]
                        // become [c, b, a, x, y].
                        for (int i = 0; i < jsonArrayTotal.length(); i++)
                            newAllJsonArray.put(jsonArrayTotal.get(i));

                        jsonArrayTotal = newAllJsonArray;

                        updateList(scrollView);
                    }
                    if (status.equals("ERROR")) {
                        showError(ChooseSelectSubListComponent.this, jsonObject.getString("code"), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(ChooseSelectSubListComponent.this, "CMC-10", "خطا در ارتباط با سرور");
                }
            }

            @Override
            public void onException(Exception e) {
                loadingImage.setVisibility(View.GONE);
                retryPlace.setVisibility(View.VISIBLE);
                e.printStackTrace();
                // Codes CMC-10 and CMC-11 tell parse failures and transport failures of this
                // request apart.
                showError(ChooseSelectSubListComponent.this, "CMC-11", "خطا در ارتباط با سرور");
            }
        });
        serverConnectAsync.execute();
    }

    /**
     * Null until a list download succeeds; while null, no item is flagged online and no "total"
     * extra is returned.
     */
    private JSONArray onlineTotal;

    /**
     * Every error path comes through here, so the retry button reappears and the spinner stops
     * before the shared error dialog from ChooseRichSubListComponent is shown.
     */
    public void showError(Activity activity, String code, String msg) {
        retryPlace.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        ChooseRichSubListComponent.showErrorDialog(activity, code, msg);
    }

    /**
     * Rebuilds every item view from jsonArrayTotal. It is called after each change to the list,
     * since items are never updated one by one.
     */
    public void updateList(ScrollView scrollView) {
        scrollView.removeAllViews();
        AbsoluteLayout scrollBase = new AbsoluteLayout(this);
        scrollView.addView(scrollBase);
        scrollBase.getLayoutParams().width = componentDialog.getLayoutParams().width;
        scrollBase.setX(0);
        scrollBase.setY(0);

        // Clears the children of the previous content layout before a new one replaces it.
        if (absoluteLayout != null) {
            absoluteLayout.removeAllViews();
        }

        int stepHeight = (int) ScreenController.getFullHeightInRelation(30);
        int heightConverted = (int) ScreenController.getFullHeightInRelation(609);
        // Item height keeps a 284:670 proportion of 609 scaled units, multiplying before dividing
        // to limit integer truncation; at a scale of 1 it is 609 × 284 / 670 = 258 px.
        int itemHeight = (heightConverted * 284) / 670;
        absoluteLayout = new AbsoluteLayout(this);
        scrollBase.addView(absoluteLayout);

        absoluteLayout.getLayoutParams().width = scrollBase.getLayoutParams().width;
        // Content height is one item plus one 30-unit step per entry, plus 22 units; for three
        // items at a scale of 1, 3 × 258 + 3 × 30 + 22 = 886 px.
        absoluteLayout.getLayoutParams().height = (int) (((jsonArrayTotal.length() * itemHeight) + (jsonArrayTotal.length() * stepHeight) + ScreenController.getFullHeightInRelation(22)));

        absoluteLayout.setX(scrollView.getLayoutParams().width / 2 - absoluteLayout.getLayoutParams().width / 2);
        absoluteLayout.setY(0);

        for (int i = 0; i < jsonArrayTotal.length(); i++) {
            try {
                // An entry that is not a JSON object is skipped after its stack trace is printed;
                // the other entries still render.
                getItemView(this, absoluteLayout, i, stepHeight, jsonArrayTotal.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one item view through GetItemView and makes its click return the item to the caller;
     * returns null if a JSON error occurs while building.
     */
    public AbsoluteLayout getItemView(Activity activity, AbsoluteLayout placeHolder, int index, int stepheight, JSONObject itemDetails) {
        GetItemView getItemView = new GetItemView(activity, placeHolder, ScreenController.screenWidth, ScreenController.screenHeight, false, true);

        boolean isOnline = false;


        try {
            if (onlineTotal != null) {
                for (int i = 0; i < onlineTotal.length(); i++) {
                    // This compares references, not contents, so only objects taken from the
                    // downloaded array match.
                    if (onlineTotal.getJSONObject(i) == itemDetails) {
                        isOnline = true;
                        break;
                    }
                }
            }

            AbsoluteLayout itemView = getItemView.getItemView(isOnline, index, itemDetails, stepheight, -1, null, null);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result carries the selected item as "data", a copy of the whole current
                    // list as "total" once online items were loaded, and appOnlineId when known;
                    // then this screen closes.
                    Intent output = new Intent();
                    try {
                        output.putExtra("data", itemDetails.toString());
                        if (onlineTotal != null) {
                            JSONArray totalJsonArray = new JSONArray();

                            for (int i = 0; i < jsonArrayTotal.length(); i++)
                                totalJsonArray.put(jsonArrayTotal.get(i));

                            output.putExtra("total", totalJsonArray.toString());
                        }
                        if (appOnlineId != null)
                            output.putExtra("appOnlineId", appOnlineId);

                        setResult(RESULT_OK, output);

                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            return itemView;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setImageDrawable(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results change the list: request code 54744 replaces entries and 2656
        // appends one.
        if (resultCode == RESULT_OK) {
            if (requestCode == 54744) {
                try {
                    // The returned item replaces every entry whose "id" matches, and the other
                    // entries keep their order. An entry without an "id" string throws and
                    // abandons the whole update.
                    JSONObject jsonObjectResult = new JSONObject(data.getExtras().getString("data"));

                    JSONArray newTotal = new JSONArray();

                    for (int i = 0; i < jsonArrayTotal.length(); i++) {
                        JSONObject jsonObject = jsonArrayTotal.getJSONObject(i);

                        if (jsonObject.getString("id").equals(jsonObjectResult.getString("id")))
                            newTotal.put(jsonObjectResult);
                        else
                            newTotal.put(jsonObject);
                    }

                    jsonArrayTotal = newTotal;

                    updateList(scrollView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 2656) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(data.getExtras().getString("data"));
                    // The new item goes at the end of the list.
                    jsonArrayTotal.put(jsonObjectResult);

                    updateList(scrollView);

                    // The scroll is posted so it runs after the rebuilt content is laid out;
                    // scrolling at once would use the old content height.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
