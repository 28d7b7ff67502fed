package com.cylelor.mocehatstore.NewUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The prescription image of ViewPrescription, which sets its bitmap and rotation.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
