package com.cylelor.mocehatstore.NewUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the fontello icon font (assets/fonts/fontello.ttf); its text is icon glyphs. The
 * layout editor and a missing asset leave the default typeface.
 */
public class FontelloIconTextView extends TextView {

    public FontelloIconTextView(Context context) {
        super(context);
        RobotoTextView.applyFont(this, "fonts/fontello.ttf");
    }

    public FontelloIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RobotoTextView.applyFont(this, "fonts/fontello.ttf");
    }

    public FontelloIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RobotoTextView.applyFont(this, "fonts/fontello.ttf");
    }
}
