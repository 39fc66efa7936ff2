/*
 * A plain subclass of the support library's ViewPager that adds no behaviour and serves as
 * UltraViewPager's base.
 */
package com.belnelia.tvliveremote.pages.view.ultraviewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
