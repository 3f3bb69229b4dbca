/*
 * A TextView whose setText(String, boolean) turns inter-word justification on or off before
 * setting the text.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.widget.TextView;

/** A TextView that can justify its paragraphs. */
public class TextViewEx extends TextView {
    public TextViewEx(Context context) {
        super(context);
    }

    public void setText(String text, boolean justify) {
        // Justification needs API 26; below that the flag is ignored and the text is set plain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setJustificationMode(justify ? LineBreaker.JUSTIFICATION_MODE_INTER_WORD : LineBreaker.JUSTIFICATION_MODE_NONE);
        setText(text);
    }
}
