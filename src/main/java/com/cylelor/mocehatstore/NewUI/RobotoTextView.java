package com.cylelor.mocehatstore.NewUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView in the Roboto font (assets/fonts/Roboto-Regular.ttf). The layout editor and a missing asset leave
 * the default typeface.
 */
public class RobotoTextView extends TextView {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public RobotoTextView(Context context) {
        super(context);
        applyFont(this, "fonts/Roboto-Regular.ttf");
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, "fonts/Roboto-Regular.ttf");
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this, "fonts/Roboto-Regular.ttf");
    }

    /**
     * Sets the font of the given asset on the view, loading each font once. The layout editor and a
     * missing asset leave the default typeface; a bold or italic textStyle from the layout is kept.
     */
    static void applyFont(TextView view, String asset) {
        if (view.isInEditMode()) {
            return;
        }
        try {
            Typeface typeface = typefaces.get(asset);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), asset);
                typefaces.put(asset, typeface);
            }
            view.setTypeface(typeface, view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
