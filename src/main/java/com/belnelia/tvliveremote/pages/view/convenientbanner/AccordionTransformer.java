package com.belnelia.tvliveremote.pages.view.convenientbanner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Folds the pages like an accordion: a page shrinks toward its outer edge as it leaves.
 */
public class AccordionTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
