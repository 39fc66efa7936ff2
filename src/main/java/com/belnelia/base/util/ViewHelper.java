package com.belnelia.base.util;

import android.graphics.Rect;
import android.view.View;

public class ViewHelper {

    /**
     * Whether the view is shown with more than the given number of its pixels on screen.
     */
    public static boolean isShownOnScreen(View view, int minVisiblePixels) {
        Rect rect = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(rect)
                && rect.width() * rect.height() > minVisiblePixels;
    }
}
