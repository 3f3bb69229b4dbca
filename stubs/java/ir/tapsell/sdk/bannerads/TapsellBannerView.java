package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.widget.TextView;

// SKELETON: to be written
public class TapsellBannerView extends TextView {
    public TapsellBannerView(Context context, TapsellBannerType type, String zoneId) { super(context); }
    public void loadAd(Context context, String zoneId, TapsellBannerType type) { }
    public void showBannerView() { }
    public void hideBannerView() { }
}
