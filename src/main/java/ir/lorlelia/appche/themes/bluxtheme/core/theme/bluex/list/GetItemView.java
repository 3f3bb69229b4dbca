/*
 * Builds one list card per JSON item and places it inside a shared AbsoluteLayout placeholder,
 * with every position and size computed from the panel height. getItemView scans the item's
 * content array, keeps the first image, video, title and body text it finds, sets the mode flag
 * fields from that mix, and hands the picks to buildDefaultCard. buildDefaultCard adds the card,
 * its children and a separate border view to the placeholder. Pictures load through Glide; a video
 * with no thumbnail instead has a frame extracted on a background thread, which is posted back to
 * the UI thread. shareShot draws a card into a PNG file and opens a share chooser for it.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.BitmapUtils;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can build many cards. The mode flags, isOnline and scale are overwritten on each
 * getItemView call, so they describe only the card currently being built.
 */
public class GetItemView {

    Activity activity;
    /**
     * Every card and border is added here. Its layout params width is read to center cards, so it
     * must already have layout params when a card is built.
     */
    AbsoluteLayout placeHolder;
    /**
     * Copied from the getItemView argument. When true, the local-asset path and the
     * store-to-images calls are skipped.
     */
    boolean isOnline;

    /**
     * Text-only modes; either one makes buildDefaultCard hide the image view.
     */
    boolean descMode;
    boolean complexMode;

    /**
     * Set by getItemView. An image takes priority over a video, so the video flags are true only
     * when no image is present. When an item has only a title, or no recognised content, every
     * flag is false.
     */
    boolean picAloneMode;
    boolean videoAloneMode;
    boolean picTitleMode;
    boolean videoTitleMode;
    boolean picDescMode;
    boolean videoDescMode;
    boolean picComplexMode;
    boolean videoComplexMode;

    /**
     * Multiplier applied to most design sizes. buildDefaultCard resets it for each card.
     */
    float scale = 1.0f;

    int panelWidth;
    int panelHeight;

    /**
     * isForEdit gives a smaller card with no footer that sits at the right edge. isForEditShow
     * gives a centered card whose height follows its width.
     */
    boolean isForEdit;
    boolean isForEditShow;

    /**
     * Leaves isForEditShow false.
     */
    public GetItemView(Activity activity, AbsoluteLayout placeHolder,int panelWidth,int panelHeight,boolean isForEdit) {
        this.activity = activity;
        this.placeHolder = placeHolder;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.isForEdit = isForEdit;
    }

    public GetItemView(Activity activity, AbsoluteLayout placeHolder,int panelWidth,int panelHeight,boolean isForEdit,boolean isForEditShow) {
        this.activity = activity;
        this.placeHolder = placeHolder;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.isForEdit = isForEdit;
        this.isForEditShow = isForEditShow;
    }

    /**
     * Throws JSONException if the item has no content array, if a content entry has no type, or if
     * a text entry has no size. Returns the card after it has been added to placeHolder; index and
     * stepheight choose its vertical slot.
     */
    public AbsoluteLayout getItemView(boolean isOnline,int index,JSONObject jsonObjectItem,int stepheight,int appMode,DataRegister dataRegister,String strPath) throws JSONException {
        AbsoluteLayout itemView;

        // Kept in a field because buildDefaultCard reads it when choosing where images come from.
        this.isOnline = isOnline;

        boolean thisHasImage = false;
        boolean thisHasText = false;
        boolean thisHasTitle = false;
        boolean thisHasVideo = false;

        JSONObject thisImage = null;
        JSONObject thisText = null;
        JSONObject thisTitle = null;
        JSONObject thisVideo = null;


        JSONArray jsonArray = jsonObjectItem.getJSONArray("content");
        // Duplicates are ignored: a second image, video, title or body text never replaces the
        // first one found.
        for (int i = 0;i<jsonArray.length() ;i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);

            if (jsonObject.getString("type").equals("image")){
                if (!thisHasImage) {
                    thisHasImage = true;
                    thisImage = jsonObject;
                }
            }

            if (jsonObject.getString("type").equals("video")){
                if (!thisHasVideo) {
                    thisHasVideo = true;
                    thisVideo = jsonObject;
                }
            }

            if (jsonObject.getString("type").equals("text")){
                // Medium and large text is treated as the title; any other size value becomes the
                // body text.
                if (jsonObject.getString("size").equals("medium") || jsonObject.getString("size").equals("large")){
                    if (!thisHasTitle) {
                        thisHasTitle = true;
                        thisTitle = jsonObject;
                    }
                }else{
                    if (!thisHasText) {
                        thisHasText = true;
                        thisText = jsonObject;
                    }
                }
            }

        }


        //=>Select Mode

        picAloneMode = thisHasImage && !thisHasTitle && !thisHasText;
        picTitleMode = thisHasImage && thisHasTitle && !thisHasText;
        picDescMode = thisHasImage && !thisHasTitle && thisHasText;
        picComplexMode = thisHasImage && thisHasTitle && thisHasText;

        // Each video mode requires that there is no image. An item with both an image and a video
        // therefore gets a pic mode, yet thisVideo is still passed on to buildDefaultCard.
        videoAloneMode = thisHasVideo && !thisHasImage && !thisHasTitle && !thisHasText;
        videoTitleMode = thisHasVideo && !thisHasImage && thisHasTitle && !thisHasText;
        videoDescMode = thisHasVideo && !thisHasImage && !thisHasTitle && thisHasText;
        videoComplexMode = thisHasVideo && !thisHasImage && thisHasTitle && thisHasText;

        // These two modes apply only when there is neither an image nor a video.
        descMode = !thisHasVideo && !thisHasImage && !thisHasTitle && thisHasText;
        complexMode = !thisHasVideo && !thisHasImage && thisHasTitle && thisHasText;

        //<=End Select Mode


        //=>Default Card
        itemView = buildDefaultCard(index,thisImage,thisVideo,thisTitle,thisText,stepheight,appMode,dataRegister,strPath);
        //<=End Default Card


        return itemView;
    }


    /**
     * Reads the mode flags that getItemView sets, together with null checks on the four picks, so
     * it must run after them. Each child is added to its parent before its layout params are
     * touched, because getLayoutParams returns the params the parent generates during addView.
     */
    private AbsoluteLayout buildDefaultCard(int index,JSONObject thisImage,JSONObject thisVideo,JSONObject thisTitle,JSONObject thisText,int stepheight,int appMode,DataRegister dataRegister,String strPath) throws JSONException {
        String videoThumbUrl;

        // Scale is 1 for list cards, 0.75 for edit cards and 0.91 for edit-show cards. The
        // edit-show check comes last, so it wins when both edit flags are set.
        scale = 1f;
        if (isForEdit){
            scale = 0.75f;
        }

        if (isForEditShow){
            scale = 0.91f;
        }


        AbsoluteLayout itemView = new AbsoluteLayout(activity);
        // Added before sizing so that getLayoutParams below is not null.
        placeHolder.addView(itemView);

        itemView.setBackgroundColor(Color.parseColor("#f8f8f8"));

        // Edit views switch the light gray list background to white.
        if (isForEdit || isForEditShow){
            itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The design width 670 is scaled by 919/1280 and truncated. At scale 1 the argument is
        // 481, at 0.75 it is 360 and at 0.91 it is 437; ScreenController then converts it relative
        // to panelHeight.
        itemView.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*670)*919/1280));

        if (isForEdit){
            itemView.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,116);
            if (isForEditShow){
                itemView.setX(placeHolder.getLayoutParams().width/2 - itemView.getLayoutParams().width/2);
            }else{
                // Plain edit cards sit flush right with an 18-unit margin instead of being
                // centered.
                itemView.setX(placeHolder.getLayoutParams().width-ScreenController.getPanelHeightInRelation(panelHeight,18) - itemView.getLayoutParams().width);
            }
        }else{
            itemView.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,203);
            itemView.setX(placeHolder.getLayoutParams().width/2 - itemView.getLayoutParams().width/2);

        }

        if (isForEditShow){
            // Replaces the height set above, using integer math: a width of 481 gives 481*284/670
            // = 203.
            itemView.getLayoutParams().height = itemView.getLayoutParams().width*284/670;
        }


        // Cards stack by index, and each earlier slot counts stepheight plus this card's own
        // height. For example, index 2, stepheight 10 and height 203 give 20 + 406, plus a small
        // scaled top offset. Cards in one list line up only if they share a height.
        itemView.setY(index*stepheight+(itemView.getLayoutParams().height*index) + ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*4))));



        if (isForEdit){
            // Edit cards move down a further 22 units, measured against the full screen height
            // rather than the panel.
            itemView.setY(itemView.getY()+ScreenController.getFullHeightInRelation(22));
        }

        // Added before the text views so that it draws beneath them.
        ImageView imageView = new ImageView(activity);
        itemView.addView(imageView);

        TextView itemtitle = new TextView(activity);
        itemtitle.setTextColor(Color.parseColor("#00040b"));
        itemtitle.setTypeface(LoadFonts.sansReg);
        itemtitle.setSingleLine();
        itemtitle.setEllipsize(TextUtils.TruncateAt.END);
        // At scale 1 the size argument is (int)(30*919/1280.0) = 21.
        itemtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280)));


        if (thisTitle != null){
            itemtitle.setText(thisTitle.getString("content"));

            String titleAlign = thisTitle.getString("align");

            // Only left, middle and right are recognised; any other align value keeps the TextView
            // default gravity.
            if (titleAlign.equals("left")) {
                itemtitle.setGravity(Gravity.LEFT);
            }
            if (titleAlign.equals("middle")) {
                itemtitle.setGravity(Gravity.CENTER);
            }
            if (titleAlign.equals("right")) {
                itemtitle.setGravity(Gravity.RIGHT);
            }

            itemView.addView(itemtitle);

            if (thisImage != null || thisVideo != null) {
                // Beside a thumbnail, the title starts after the 182-unit image plus one 30-unit
                // margin, and its width loses both margins and the image width. The 0 height spec
                // is UNSPECIFIED, so only the width is constrained.
                itemtitle.getLayoutParams().width = (int) (itemView.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280))*2 - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*182)*919/1280)));
                itemtitle.measure(View.MeasureSpec.makeMeasureSpec(itemtitle.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                itemtitle.setY(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*15)*919/1280)));
                itemtitle.setX(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280)) + ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*182)*919/1280)));
            }else {
                // Without media, the title spans the card minus one margin on each side.
                itemtitle.getLayoutParams().width = (int) (itemView.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280))*2);
                itemtitle.measure(View.MeasureSpec.makeMeasureSpec(itemtitle.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                itemtitle.setY(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*15)*919/1280)));
                itemtitle.setX(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280)));
            }
        }

        TextView itemDesc = new TextView(activity);
        itemDesc.setTextColor(Color.parseColor("#72787c"));
        itemDesc.setTypeface(LoadFonts.sansReg);
        itemDesc.setEllipsize(TextUtils.TruncateAt.END);
        itemDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*26)*919/1280)));

        if (thisText != null){
            // The multiline regex removes lines that hold only spaces or tabs, so the text a, a
            // blank line, then b becomes a and b on consecutive lines.
            itemDesc.setText(thisText.getString("content").replaceAll("(?m)^[ \t]*\r?\n", ""));

            String descAlign = thisText.getString("align");

            if (descAlign.equals("left")) {
                itemDesc.setGravity(Gravity.LEFT);
            }
            if (descAlign.equals("middle")) {
                itemDesc.setGravity(Gravity.CENTER);
            }
            if (descAlign.equals("right")) {
                itemDesc.setGravity(Gravity.RIGHT);
            }

            itemView.addView(itemDesc);

            if (thisImage != null || thisVideo != null) {
                itemDesc.getLayoutParams().width = (int) (itemView.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280))*2 - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*182)*919/1280)));
                itemDesc.measure(View.MeasureSpec.makeMeasureSpec(itemDesc.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                itemDesc.setX(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280)) + ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*182)*919/1280)));
            }else{
                itemDesc.getLayoutParams().width = (int) (itemView.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280))*2);
                itemDesc.measure(View.MeasureSpec.makeMeasureSpec(itemDesc.getLayoutParams().width, View.MeasureSpec.AT_MOST), 0);
                itemDesc.setX(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280)));
            }

            // Without a title, the body starts where the title would and gets four lines in a
            // 185-unit box. Under a title, it starts at 67 units and is limited to three lines in
            // 120 units.
            if (thisTitle == null){
                itemDesc.setMaxLines(4);
                itemDesc.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*185)*919/1280));
                itemDesc.setY(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*15)*919/1280)));
            }else{
                itemDesc.setMaxLines(3);
                itemDesc.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*120)*919/1280));
                itemDesc.setY(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*67)*919/1280)));
            }

        }




        // Text-only cards hide the image view completely. Every other combination keeps it,
        // including the case where all flags are false.
        if (descMode || complexMode) {
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Side-thumbnail layout: the image is 182 by 212 units at the card's top left, which
            // is the offset the text x positions above assume.
            if (!picAloneMode && !videoAloneMode){
                imageView.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*182)*919/1280));
                imageView.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*212)*919/1280));
                imageView.setX(0);
                imageView.setY(0);

                if (thisVideo != null){
                    ImageView playImage = new ImageView(activity);
                    playImage.setImageResource(R.drawable.rich_play_icon_large);
                    itemView.addView(playImage);
                    playImage.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*64)*919/1280));
                    playImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*64)*919/1280));
                    // The play icon is centered on the thumbnail using the thumbnail's layout
                    // size, not the card's.
                    playImage.setX((imageView.getLayoutParams().width/2) - (playImage.getLayoutParams().width/2));
                    playImage.setY((imageView.getLayoutParams().height/2) - (playImage.getLayoutParams().height/2));
                }

            }else{
                // In the alone modes the picture fills the whole card.
                imageView.getLayoutParams().width = itemView.getLayoutParams().width;
                imageView.getLayoutParams().height = itemView.getLayoutParams().height;
                imageView.setX(0);
                imageView.setY(0);

                if (!isForEdit) {
                    // The gradient covers the lower two thirds of the image: a 203-pixel image
                    // gets a 135-pixel gradient starting at y 67, under the light footer text
                    // added later. Edit cards skip it.
                    AbsoluteLayout imageGradient = new AbsoluteLayout(activity);
                    imageGradient.setBackgroundResource(R.drawable.pic_item_gradient_card);
                    itemView.addView(imageGradient);
                    imageGradient.getLayoutParams().width = imageView.getLayoutParams().width;
                    imageGradient.getLayoutParams().height = imageView.getLayoutParams().height * 2 / 3;
                    imageGradient.setX(imageView.getX());
                    imageGradient.setY(imageView.getY() + imageView.getLayoutParams().height / 3);
                }

                if (thisVideo != null){
                    ImageView playImage = new ImageView(activity);
                    playImage.setImageResource(R.drawable.rich_play_icon_large);
                    itemView.addView(playImage);
                    playImage.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*73)*919/1280));
                    playImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*73)*919/1280));
                    playImage.setX((imageView.getLayoutParams().width/2) - (playImage.getLayoutParams().width/2));
                    playImage.setY((imageView.getLayoutParams().height/2) - (playImage.getLayoutParams().height/2));
                }
            }

            if (thisImage != null) {
                if (dataRegister != null) {
                    // Offline release builds read the picture from the bundled assets images
                    // folder, under the name returned by dataRegister.giveCacheToMe. In every
                    // other case the path is loaded as given, and when offline it is also passed
                    // to BitmapUtils.storeItInImages with strPath.
                    if (appMode == BluxSplashActivity.RELEASE && !isOnline) {
                        Glide.with(activity)
                                .load(Uri.parse("file:///android_asset/images/" + dataRegister.giveCacheToMe(thisImage.getString("path"))))
                                .into(imageView);
                    } else {
                        Glide.with(activity)
                                .load(Uri.parse(thisImage.getString("path")))
                                .into(imageView);
                        if (!isOnline){
                            BitmapUtils.storeItInImages(activity,dataRegister,thisImage.getString("path"),strPath);
                        }
                    }
                }else{
                    // Without a dataRegister, any exception while building the Glide request is
                    // printed and the image stays empty.
                    try {
                        Glide.with(activity)
                                .load(Uri.parse(thisImage.getString("path")))
                                .into(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // Video thumbnails follow the same three branches as images. They prefer the thumb_big
            // field and fall back to extracting a frame from the iframe value.
            if (thisVideo != null) {
                if (dataRegister != null) {
                    if (appMode == BluxSplashActivity.RELEASE && !isOnline) {
                        if (thisVideo.has("thumb_big")) {
                            videoThumbUrl = thisVideo.getString("thumb_big");
                        }else {
                            videoThumbUrl = null;
                        }
                        if (videoThumbUrl != null) {
                            Glide.with(activity)
                                    .load(Uri.parse("file:///android_asset/images/" + dataRegister.giveCacheToMe(videoThumbUrl)))
                                    .into(imageView);
                        }else{
                            // The listener runs on the worker thread started by retriveVideoThumb,
                            // so the bitmap is posted to the UI thread. onError does nothing,
                            // which leaves the image empty.
                            retriveVideoThumb(thisVideo.getString("iframe"), new BitmapReadyListener() {
                                @Override
                                public void onBitmapReady(final Bitmap bitmap) {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });

                                }

                                @Override
                                public void onError(Exception exception) {
                                }
                            });
                        }

                    } else {

                        if (thisVideo.has("thumb_big")) {
                            videoThumbUrl = thisVideo.getString("thumb_big");
                        }else {
                            videoThumbUrl = null;
                        }
                        if (videoThumbUrl != null) {
                            Glide.with(activity)
                                    .load(Uri.parse(videoThumbUrl))
                                    .into(imageView);
                            if (!isOnline){
                                // Only a thumb_big picture is stored; extracted frames are not
                                // written anywhere.
                                BitmapUtils.storeItInImages(activity,dataRegister,thisVideo.getString("thumb_big"),strPath);
                            }
                        }else{
                            retriveVideoThumb(thisVideo.getString("iframe"), new BitmapReadyListener() {
                                @Override
                                public void onBitmapReady(final Bitmap bitmap) {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });

                                }

                                @Override
                                public void onError(Exception exception) {
                                }
                            });
                        }
                    }
                }else{
                    if (thisVideo.has("thumb_big")) {
                        videoThumbUrl = thisVideo.getString("thumb_big");
                    }else {
                        videoThumbUrl = null;
                    }
                    if (videoThumbUrl != null) {
                        Glide.with(activity)
                                .load(Uri.parse(videoThumbUrl))
                                .into(imageView);
                    }else{
                        retriveVideoThumb(thisVideo.getString("iframe"), new BitmapReadyListener() {
                            @Override
                            public void onBitmapReady(final Bitmap bitmap) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                });

                            }

                            @Override
                            public void onError(Exception exception) {
                            }
                        });
                    }
                }
            }

        }






        // Footer and share controls are built only outside edit mode.
        if (!isForEdit) {
            if (!picAloneMode && !videoAloneMode) {
                // Divider under the 212-unit thumbnail band, as wide as the card and 3 scaled
                // units thick.
                AbsoluteLayout itemLine = new AbsoluteLayout(activity);
                itemLine.setBackgroundColor(Color.parseColor("#e9e9e9"));
                itemView.addView(itemLine);
                itemLine.getLayoutParams().width = itemView.getLayoutParams().width;
                itemLine.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*3)*919/1280));
                itemLine.setX(0);
                itemLine.setY(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*212)*919/1280)));
            }

            final TextView moreText = new TextView(activity);
            // Gray on the light card background, near-white over full-card pictures.
            if (!picAloneMode && !videoAloneMode) {
                moreText.setTextColor(Color.parseColor("#9e9e9e"));
            } else {
                moreText.setTextColor(Color.parseColor("#f5f5f5"));
            }
            moreText.setText("بیشتر");
            moreText.setGravity(Gravity.CENTER);
            moreText.setTypeface(LoadFonts.sansReg);
            moreText.setSingleLine();
            moreText.setEllipsize(TextUtils.TruncateAt.END);
            moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280)));
            itemView.addView(moreText);
            // measure(0, 0) passes UNSPECIFIED specs and returns the natural text size. That size
            // pins the label to the bottom-right corner, 14 units up and 43 units in from the
            // edges.
            moreText.measure(0, 0);
            moreText.setY(itemView.getLayoutParams().height - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*14)*919/1280))-moreText.getMeasuredHeight());
            moreText.setX(itemView.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*43)*919/1280))-moreText.getMeasuredWidth());

            // Occupies the same corner as moreText but starts INVISIBLE; shareShot swaps the two
            // only while it takes the snapshot. Its label includes the app name from
            // getApplicationName.
            TextView appDescText = new TextView(activity);
            if (!picAloneMode && !videoAloneMode) {
                appDescText.setTextColor(Color.parseColor("#9e9e9e"));
            } else {
                appDescText.setTextColor(Color.parseColor("#f5f5f5"));
            }
            appDescText.setText("جزئیات بیشتر را در اپلیکیشن \""+ getApplicationName(activity)+"\" دنبال کن");
            appDescText.setGravity(Gravity.CENTER);
            appDescText.setTypeface(LoadFonts.sansReg);
            appDescText.setVisibility(View.INVISIBLE);
            appDescText.setSingleLine();
            appDescText.setEllipsize(TextUtils.TruncateAt.END);
            appDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*30)*919/1280)));
            itemView.addView(appDescText);
            appDescText.measure(0, 0);
            appDescText.setY(itemView.getLayoutParams().height - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*14)*919/1280))-appDescText.getMeasuredHeight());
            appDescText.setX(itemView.getLayoutParams().width - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*43)*919/1280))-appDescText.getMeasuredWidth());

            // Created GONE. Its gray or white icon matches the footer text color.
            final ImageView shareImage = new ImageView(activity);
            shareImage.setVisibility(View.GONE);
            if (!picAloneMode && !videoAloneMode) {
                shareImage.setImageResource(R.drawable.rich_item_card_share_gray);
            } else {
                shareImage.setImageResource(R.drawable.rich_item_card_share_white);
            }
            itemView.addView(shareImage);
            shareImage.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*23)*919/1280));
            shareImage.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*25)*919/1280));
            shareImage.setX(ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*28)*919/1280)));
            shareImage.setY(itemView.getLayoutParams().height - ScreenController.getPanelHeightInRelation(panelHeight,(int)((scale*20)*919/1280))-shareImage.getLayoutParams().height);

            // Hit area twice the icon's size and centered on it, shifted left and up by half the
            // icon's width and height. It is also created GONE.
            AbsoluteLayout sharePlace = new AbsoluteLayout(activity);
            sharePlace.setVisibility(View.GONE);
            itemView.addView(sharePlace);
            sharePlace.getLayoutParams().width = shareImage.getLayoutParams().width * 2;
            sharePlace.getLayoutParams().height = shareImage.getLayoutParams().height * 2;
            sharePlace.setX(shareImage.getX() - shareImage.getLayoutParams().width / 2);
            sharePlace.setY(shareImage.getY() - shareImage.getLayoutParams().height / 2);

            sharePlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // shareShot toggles views and draws the card, so it has to run on the
                            // UI thread.
                            shareShot(itemView,moreText,appDescText,shareImage,scale);
                        }
                    });
                }
            });
        }


        // The border is a sibling of the card in placeHolder, added after it so that it draws on
        // top, and centered on the card's final x and y. The drawable and size depend on the edit
        // flags.
        ImageView totalBorder = new ImageView(activity);
        placeHolder.addView(totalBorder);
        if (!isForEdit) {
            totalBorder.setImageResource(R.drawable.list_item_total_border);
            totalBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, (int) ((scale * 676) * 919 / 1280));
            totalBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, (int) ((scale * 294) * 919 / 1280));

            // Edit-show replaces the list border with a different drawable and unscaled 442 by 190
            // unit sizes.
            if (isForEditShow){
                totalBorder.setImageResource(R.drawable.rich_item_show_border2);
                totalBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 442);
                totalBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 190);
            }
        }else{
            totalBorder.setImageResource(R.drawable.rich_item_edit_border_mode2);
            totalBorder.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 364);
            totalBorder.getLayoutParams().height = (int) ScreenController.getPanelHeightInRelation(panelHeight, 120);
        }
        totalBorder.setX(itemView.getX() + itemView.getLayoutParams().width / 2 - totalBorder.getLayoutParams().width / 2);
        totalBorder.setY(itemView.getY() + itemView.getLayoutParams().height / 2 - totalBorder.getLayoutParams().height / 2);

        return itemView;
    }


    /**
     * Writes to one fixed file name, so each share overwrites the previous image. Visibilities are
     * swapped, the card is drawn, and the swap is undone within a single UI-thread call, so the
     * swapped state is never shown on screen. The file is then offered through an ACTION_SEND
     * chooser as a file Uri.
     */
    public void shareShot(final AbsoluteLayout itemView,final TextView moreText,final TextView appDescText,final ImageView shareImage,final float scale){
        String shotPath = "/data/data/" + activity.getPackageName() + "/files/bluxShareShot.png";
        final File file = new File(shotPath);
        // Creates the files directory if it does not exist; mkdirs returns false without throwing
        // when it already exists.
        file.getParentFile().mkdirs();

        appDescText.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.INVISIBLE);
        shareImage.setVisibility(View.INVISIBLE);

        storeSnapShotView(itemView,shotPath);

        appDescText.setVisibility(View.INVISIBLE);
        moreText.setVisibility(View.VISIBLE);
        shareImage.setVisibility(View.VISIBLE);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        Uri screenshotUri = Uri.fromFile(new File(shotPath));

        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        activity.startActivity(Intent.createChooser(sharingIntent, "Share game level : "));

    }

    /**
     * A labelRes of 0 means the label is a literal string held in nonLocalizedLabel. Otherwise the
     * label is a string resource, resolved for the current locale.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Draws the view into a bitmap sized from its layout params rather than its measured size,
     * then writes it as a PNG. The quality value 100 is ignored for the lossless PNG format.
     * Errors are printed, not rethrown.
     */
    public void storeSnapShotView(AbsoluteLayout view, String fname) {
        Bitmap bmp;
        bmp = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        // draw renders the view and its children with their current visibility, which is why
        // shareShot changes visibilities before calling this method.
        view.draw(canvas);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(fname);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts a new thread on each call. The listener gets either onBitmapReady or onError, on that
     * worker thread, not on the caller's thread.
     */
    public static void  retriveVideoThumb(final String path,final BitmapReadyListener bitmapReadyListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mediaMetadataRetriever = null;
                try {
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    // The overload that takes a headers map is used on API 14 and later for
                    // network paths; older versions take the path alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        mediaMetadataRetriever.setDataSource(path, new HashMap<String, String>());
                    else
                        mediaMetadataRetriever.setDataSource(path);
                    // With no time argument, the retriever picks a frame itself. The result can be
                    // null, and it is passed to the listener unchanged.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                    bitmapReadyListener.onBitmapReady(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmapReadyListener.onError(e);
                } finally {
                    if (mediaMetadataRetriever != null) {
                        // Released in finally so the native retriever is freed on both success and
                        // failure.
                        // release() declares IOException from API 29 on.
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();


    }

}
