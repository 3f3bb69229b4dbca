package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash;

import android.content.Context;
import android.widget.ImageView;

// SKELETON: to be written
public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context) {
        super(context);
    }
}
