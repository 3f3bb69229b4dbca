package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.menu.payments;

import android.content.Context;

// SKELETON: to be written
public class ServerAsync {
    public ServerAsync(Context context, boolean b) { }
    public void execute() { }
}
