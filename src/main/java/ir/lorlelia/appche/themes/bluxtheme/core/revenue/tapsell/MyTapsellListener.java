/*
 * Abstract callback set: a subclass supplies handlers for reward, cancellation, no available ad,
 * an error string and missing network.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.revenue.tapsell;

public abstract class MyTapsellListener {

    public abstract void onReward();

    public abstract void onCancel();

    public abstract void onNoAdAvailable();

    public abstract void onError(String error);

    public abstract void onNoNetwork();

}
