package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments;

import android.content.Context;

// SKELETON: to be written
public class PaymentEvent {
    public PaymentEvent(Context context) { }
    public void setOrderId(String orderId) { }
    public void setPayload(String payload) { }
    public void setSku(String sku) { }
    public void setAmount(String amount) { }
    public void setAppVersionCode(int appVersionCode) { }
    public void setTime(long time) { }
}
