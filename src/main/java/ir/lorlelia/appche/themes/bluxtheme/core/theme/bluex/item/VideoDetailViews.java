/*
 * Builds and drives the inline video player of one item, and can move it to a rotated full-panel
 * view and back. The constructor adds and sizes the views, wires the listeners and asks
 * GetItemView for a poster frame. play() creates the MediaPlayer only on the first tap, and the
 * TextureView listener attaches or drops the Surface whenever the texture appears or goes away.
 * enlarge() and smallIt() move the same videoPlace between itemView and viewRoot, and placeViews()
 * re-fits its children to whichever box size is current. The methods share the player, its
 * Surface, the prepared and recycled flags, the known video size, and the inline index and scroll
 * that are saved for the trip back.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.item;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import org.json.JSONObject;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BitmapReadyListener;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.GetItemView;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

/**
 * The player of a direct video (a "video" element without "thumb_big", whose "iframe" is a media URL). Inline it
 * fills the item's 175:100 box with a TextureView, a frame of the video as poster, a play button, a spinner and an
 * enlarge button, and it sets the item's height to the box. Enlarged, the same box moves onto viewRoot and covers the
 * whole panel turned 90 degrees, as the WebView fullscreen of BluxItemActivity does; smallIt() puts it back.
 * MediaPlayer and TextureView call back on the UI thread (the player is made there); the poster's worker-thread
 * callback goes through runOnUiThread.
 */
public class VideoDetailViews {
    /**
     * Sized and placed only by placeViews(); the SurfaceTextureListener set in the constructor
     * ties it to the player.
     */
    public TextureView videoView;

    private Activity activity;
    private AbsoluteLayout viewRoot;
    private ScrollView scrollView;
    private AbsoluteLayout itemView;
    private int panelWidth;
    private int panelHeight;
    private String videoUrl;

    /**
     * The black box that holds the video, poster, play button, spinner and enlarge button. It is
     * the only view moved between itemView and viewRoot, so all its children travel with it.
     */
    private AbsoluteLayout videoPlace;
    private ImageView thumbImage;
    private ImageView playImage;
    private ProgressBar progressBar;
    private AbsoluteLayout sizeButton;

    /**
     * Null until the first tap on play, and null again after releasePlayer().
     */
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Kept so that recycleIt() can recycle the poster bitmap.
     */
    private Bitmap thumbBitmap;
    /**
     * Set in onPrepared and cleared by releasePlayer(); start() and pause() are only called while
     * it is true.
     */
    private boolean prepared;
    /**
     * Set by recycleIt(), so that a poster arriving afterwards is recycled instead of shown.
     */
    private boolean recycled;
    /**
     * The video's size from onVideoSizeChanged. It stays 0 until then, which makes placeViews()
     * fill the whole box.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * True while inline, when the button enlarges; false while enlarged, when the button shrinks.
     * It also tells onVideoSizeChanged which box size to fit.
     */
    private boolean largingModeActive = true;
    private int inlineWidth;
    private int inlineHeight;
    /**
     * Both saved by enlarge() and restored by smallIt(): this one is the box's child index in
     * itemView, scrollVal is the page's scroll position.
     */
    private int inlineIndex;
    private int scrollVal;

    public VideoDetailViews(int appMode, DataRegister dataRegister, String path, Activity activity, AbsoluteLayout viewRoot,
                            ScrollView scrollView, AbsoluteLayout descPlace, AbsoluteLayout itemView, JSONObject element,
                            int panelWidth, int panelHeight) {
        this.activity = activity;
        this.viewRoot = viewRoot;
        this.scrollView = scrollView;
        this.itemView = itemView;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        // The caller has already read "iframe" with getString for the thumbnail.
        videoUrl = element.optString("iframe");

        // Example: if ScreenController gives 700 px here, the box is 700 by 700*100/175 = 400 px,
        // using integer division.
        inlineWidth = (int) ScreenController.getPanelHeightInRelation(panelHeight, 389);
        inlineHeight = inlineWidth * 100 / 175;

        videoPlace = new AbsoluteLayout(activity);
        videoPlace.setBackgroundColor(Color.BLACK);
        itemView.addView(videoPlace);

        videoView = new TextureView(activity);
        videoPlace.addView(videoView);

        thumbImage = new ImageView(activity);
        thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoPlace.addView(thumbImage);

        playImage = new ImageView(activity);
        playImage.setImageResource(R.drawable.rich_play_icon_large2);
        videoPlace.addView(playImage);
        // Layout params exist only once a view has been added to its parent, so every size here is
        // set after addView.
        playImage.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 52);
        playImage.getLayoutParams().height = playImage.getLayoutParams().width;

        progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        videoPlace.addView(progressBar);
        progressBar.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 35);
        progressBar.getLayoutParams().height = progressBar.getLayoutParams().width;

        // Enlarge button: a white square outline on a dark rounded spot.
        sizeButton = new AbsoluteLayout(activity);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#80000000"));
        buttonBackground.setCornerRadius(ScreenController.getPanelHeightInRelation(panelHeight, 6));
        sizeButton.setBackground(buttonBackground);
        videoPlace.addView(sizeButton);
        sizeButton.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 34);
        sizeButton.getLayoutParams().height = sizeButton.getLayoutParams().width;
        View sizeIcon = new View(activity);
        GradientDrawable iconOutline = new GradientDrawable();
        // The stroke is at least 1 px, so the outline stays visible when the scaled width rounds
        // down to 0.
        iconOutline.setStroke(Math.max(1, (int) ScreenController.getPanelHeightInRelation(panelHeight, 2)), Color.WHITE);
        sizeIcon.setBackground(iconOutline);
        sizeButton.addView(sizeIcon);
        sizeIcon.getLayoutParams().width = (int) ScreenController.getPanelHeightInRelation(panelHeight, 16);
        sizeIcon.getLayoutParams().height = sizeIcon.getLayoutParams().width;
        // Centres the icon in the button: a 34 px button and a 16 px icon give 17 - 8 = 9 px on
        // both axes.
        sizeIcon.setX(sizeButton.getLayoutParams().width / 2 - sizeIcon.getLayoutParams().width / 2);
        sizeIcon.setY(sizeButton.getLayoutParams().height / 2 - sizeIcon.getLayoutParams().height / 2);

        videoPlace.getLayoutParams().width = inlineWidth;
        videoPlace.getLayoutParams().height = inlineHeight;
        placeViews(inlineWidth, inlineHeight);
        // The box is centred across itemView's width and placed at its top. itemView then takes
        // the box's height, so the item is exactly as tall as the video box.
        videoPlace.setX(itemView.getLayoutParams().width / 2 - inlineWidth / 2);
        videoPlace.setY(0);
        itemView.getLayoutParams().height = inlineHeight;

        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Does nothing before play() has made the player. After that it gives the player
                // the new texture, both on first display and after each move between parents.
                attachSurface();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Moving the box between itemView and viewRoot destroys the texture; the player gets the new one
                // when it is available again.
                if (mediaPlayer != null)
                    mediaPlayer.setSurface(null);
                releaseSurface();
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
        // A tap on the box pauses the video only when it is prepared and playing, then shows the
        // play button again. That button's play() resumes with start() on the same player.
        videoPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playImage.setVisibility(View.VISIBLE);
                }
            }
        });
        sizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button toggles between the two modes, reading largingModeActive to choose.
                if (largingModeActive)
                    enlarge();
                else
                    smallIt();
            }
        });

        // The poster is fetched from the same URL. If the bitmap is null or the fetch fails, the
        // box stays black behind the play button.
        GetItemView.retriveVideoThumb(videoUrl, new BitmapReadyListener() {
            @Override
            public void onBitmapReady(final Bitmap bitmap) {
                VideoDetailViews.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null)
                            return;
                        // A poster that arrives after recycleIt() is recycled at once instead of
                        // shown, since nothing would free it later.
                        if (recycled) {
                            bitmap.recycle();
                            return;
                        }
                        thumbBitmap = bitmap;
                        thumbImage.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Sizes the views inside the box: the video as large as its aspect ratio allows (the whole box until the size is
     * known), the poster over the box, play and spinner centred, the enlarge button in the bottom-left corner.
     */
    private void placeViews(int width, int height) {
        int videoW = width;
        int videoH = height;
        if (videoWidth > 0 && videoHeight > 0) {
            // Comparing cross products tells, without dividing, whether the box is wider than the
            // video; if it is, the height limits the size. Example: a 700x400 box and a 1920x1080
            // video give 756000, which is not above 768000. So the width stays 700, the height
            // becomes 700*1080/1920 = 393, and y = 200 - 196 = 4.
            if (width * videoHeight > height * videoWidth) {
                videoW = height * videoWidth / videoHeight;
            } else {
                videoH = width * videoHeight / videoWidth;
            }
        }
        videoView.getLayoutParams().width = videoW;
        videoView.getLayoutParams().height = videoH;
        videoView.setX(width / 2 - videoW / 2);
        videoView.setY(height / 2 - videoH / 2);

        // The poster covers the whole box whatever the video's ratio, and CENTER_CROP trims what
        // does not fit.
        thumbImage.getLayoutParams().width = width;
        thumbImage.getLayoutParams().height = height;

        playImage.setX(width / 2 - playImage.getLayoutParams().width / 2);
        playImage.setY(height / 2 - playImage.getLayoutParams().height / 2);
        progressBar.setX(width / 2 - progressBar.getLayoutParams().width / 2);
        progressBar.setY(height / 2 - progressBar.getLayoutParams().height / 2);

        float margin = ScreenController.getPanelHeightInRelation(panelHeight, 10);
        sizeButton.setX(margin);
        // The button sits in the bottom-left corner of the current box, the same margin from its
        // left and bottom edges.
        sizeButton.setY(height - margin - sizeButton.getLayoutParams().height);
        videoPlace.requestLayout();
    }

    private void play() {
        // On later taps: resume if the video is prepared; while preparation is still running, the
        // tap does nothing.
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.start();
                playImage.setVisibility(View.GONE);
            }
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation ends. The spinner and poster are hidden
                // only now, so the poster stays up while the video loads.
                prepared = true;
                progressBar.setVisibility(View.GONE);
                thumbImage.setVisibility(View.GONE);
                mp.start();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Re-fits the video to the current box: the inline size, or the swapped
                // panelHeight x panelWidth box while enlarged.
                videoWidth = width;
                videoHeight = height;
                if (largingModeActive)
                    placeViews(inlineWidth, inlineHeight);
                else
                    placeViews(panelHeight, panelWidth);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playImage.setVisibility(View.VISIBLE);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showPlayError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        playImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        try {
            mediaPlayer.setDataSource(activity, Uri.parse(videoUrl));
            // If the texture is not available yet, this does nothing and onSurfaceTextureAvailable
            // attaches it later.
            attachSurface();
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // setDataSource can throw, for example on a URI it cannot open. The error path
            // releases the half-made player, so the next tap starts over.
            e.printStackTrace();
            showPlayError();
        }
    }

    /** Drops the failed player, so that the play button starts a new one. */
    private void showPlayError() {
        releasePlayer();
        progressBar.setVisibility(View.GONE);
        thumbImage.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        Toast.makeText(activity, "خطا در پخش ویدیو", Toast.LENGTH_SHORT).show();
    }

    private void attachSurface() {
        // Needs both the player and an available texture; whichever of the two arrives second
        // makes the call that succeeds.
        if (mediaPlayer == null || !videoView.isAvailable())
            return;
        // There is one Surface per SurfaceTexture. It is reused until releaseSurface() drops it
        // when the texture is destroyed.
        if (surface == null)
            surface = new Surface(videoView.getSurfaceTexture());
        mediaPlayer.setSurface(surface);
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when there is no player, so play() never calls start() on a new player
        // before onPrepared.
        prepared = false;
    }

    /** Moves the box onto viewRoot, turned 90 degrees over the whole panel. */
    private void enlarge() {
        // Saved before the box leaves itemView, since removing it can change the item's height and
        // the scroll.
        scrollVal = scrollView.getScrollY();
        inlineIndex = itemView.indexOfChild(videoPlace);
        itemView.removeView(videoPlace);
        viewRoot.addView(videoPlace);
        videoPlace.getLayoutParams().width = panelHeight;
        videoPlace.getLayoutParams().height = panelWidth;
        // Centres the box on the panel before turning it. Example: a 1080x1920 panel gives a
        // 1920x1080 box at x = 540 - 960 = -420 and y = 960 - 540 = 420. Turned 90 degrees about
        // its centre (540, 960), it covers the panel exactly.
        videoPlace.setX(panelWidth / 2 - panelHeight / 2);
        videoPlace.setY(panelHeight / 2 - panelWidth / 2);
        videoPlace.setRotation(90);
        // The box now has the swapped size, so the video and buttons are re-fitted to it.
        placeViews(panelHeight, panelWidth);
        largingModeActive = false;
    }

    /** True while the video is inline, so that it can be enlarged; false while it is enlarged. */
    public boolean isLargingModeActive() {
        return largingModeActive;
    }

    /** Brings the enlarged video back into its item, at its place among the item's views, and the page's scroll. */
    public void smallIt() {
        // Does nothing while already inline, so a second call cannot remove a box that viewRoot
        // does not hold.
        if (largingModeActive)
            return;
        viewRoot.removeView(videoPlace);
        videoPlace.setRotation(0);
        // Re-added at the index saved by enlarge(), so it keeps its stacking order among the
        // item's other views.
        itemView.addView(videoPlace, inlineIndex);
        videoPlace.getLayoutParams().width = inlineWidth;
        videoPlace.getLayoutParams().height = inlineHeight;
        videoPlace.setX(itemView.getLayoutParams().width / 2 - inlineWidth / 2);
        videoPlace.setY(0);
        placeViews(inlineWidth, inlineHeight);
        largingModeActive = true;
        // The scroll is restored in a posted task, after this change to the views, rather than at
        // once.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollView.getScrollX(), scrollVal);
            }
        });
    }

    /** Releases the player, its surface and the poster. */
    public void recycleIt() {
        // Set first, so that a poster still being fetched is recycled when it arrives.
        recycled = true;
        releasePlayer();
        releaseSurface();
        // The ImageView lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        thumbImage.setImageDrawable(null);
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
    }
}
