package ir.lorlelia.appche.themes.bluxtheme.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the market's in-app billing helper (Bazaar/Myket). It talks to no market:
 * setup succeeds, the inventory holds no purchase (only a price for each asked sku), and a
 * purchase flow ends unpaid with a failure result. Only test code may set {@link #paid}; then a
 * purchase flow ends with a success result and a Purchase (sku, the given developer payload, an
 * order id and the time), which the inventory holds from then on. Every listener is called later
 * on the UI thread, as the real asynchronous helper does.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** The switch that only tests set: true makes purchase flows end paid. Shipped false. */
    public static boolean paid = false;
    // What the "market" knows as bought, across helpers, while paid is on.
    private static final Map<String, Purchase> owned = new HashMap<>();

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) { }

    public void enableDebugLogging(boolean enable) { }

    public void startSetup(final OnIabSetupFinishedListener listener, String market) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null)
            for (String sku : moreSkus)
                inventory.addSkuDetails(new SkuDetails(sku, "1000 تومان"));
        if (!paid) owned.clear();
        for (Purchase purchase : owned.values())
            inventory.addPurchase(purchase);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String payload) {
        final IabResult result;
        final Purchase purchase;
        if (paid) {
            long time = System.currentTimeMillis();
            purchase = new Purchase(sku, payload, "stand-in." + time, time);
            owned.put(sku, purchase);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        } else {
            purchase = null;
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase not paid.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /** The stand-in starts no market screen, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) runnable.run();
            }
        });
    }
}
