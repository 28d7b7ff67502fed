package com.cylelor.mocehatstore.NewUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the fontello icon font (assets/fonts/fontello.ttf); its text is icon glyphs. The
 * layout editor and a missing asset leave the default typeface.
 */
public class FontelloIconTextView extends TextView {

    private static Typeface typeface;

    public FontelloIconTextView(Context context) {
        super(context);
        init(context);
    }

    public FontelloIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontelloIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fontello.ttf");
            }
            // Keeps a bold or italic textStyle from the layout.
            setTypeface(typeface, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
