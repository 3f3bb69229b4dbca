package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A stand-in for the Tapsell SDK's banner: a plain view showing the word "تبلیغ" (ad). It asks no
 * ad server; loadAd and showBannerView make it visible, hideBannerView hides it.
 */
public class TapsellBannerView extends TextView {
    public TapsellBannerView(Context context, TapsellBannerType type, String zoneId) {
        super(context);
        setText("تبلیغ");
        setGravity(Gravity.CENTER);
    }

    public void loadAd(Context context, String zoneId, TapsellBannerType type) {
        setVisibility(View.VISIBLE);
    }

    public void showBannerView() {
        setVisibility(View.VISIBLE);
    }

    public void hideBannerView() {
        setVisibility(View.GONE);
    }
}
