package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written
public class UserDataStore {
    public UserDataStore(Context context) { }
    public void storePayment(PaymentEvent paymentEvent) { }
    public List<PaymentEvent> getPayments(boolean all) { return new ArrayList<>(); }
}
