package com.belnelia.tvliveremote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The framework Gallery, as the portal home uses it.
 */
public class CommonGallery extends Gallery {

    public CommonGallery(Context context) {
        super(context);
    }

    public CommonGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
