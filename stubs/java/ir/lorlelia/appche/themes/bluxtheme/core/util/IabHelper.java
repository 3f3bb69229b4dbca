package ir.lorlelia.appche.themes.bluxtheme.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

// SKELETON: to be written
public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

    public IabHelper(Context context, String base64PublicKey) { }
    public void enableDebugLogging(boolean enable) { }
    public void startSetup(OnIabSetupFinishedListener listener, String market) { }
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) { }
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) { }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    public void dispose() { }
}
