/*
 * Extends the design library's tab strip so that a subclass learns of selection changes by
 * overriding onTabSelected and onTabUnselected, and so that each tab exposes its view. The
 * constructor's listener casts each tab to the nested Tab type, which createTabFromPool returns;
 * reselection is ignored.
 */
package com.belnelia.tvliveremote.pages.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The design library's TabLayout with hooks for a tab becoming selected or unselected, and tabs
 * that give their view.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(android.support.design.widget.TabLayout.Tab tab) {
                // The cast holds only for tabs of the nested type; any other tab reaching this
                // point throws ClassCastException.
                TabLayout.this.onTabSelected((Tab) tab);
            }

            @Override
            public void onTabUnselected(android.support.design.widget.TabLayout.Tab tab) {
                TabLayout.this.onTabUnselected((Tab) tab);
            }

            @Override
            public void onTabReselected(android.support.design.widget.TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected Tab createTabFromPool() {
        return new Tab();
    }

    protected void onTabSelected(Tab tab) {
    }

    protected void onTabUnselected(Tab tab) {
    }

    public static class Tab extends android.support.design.widget.TabLayout.Tab {
        public View getView() {
            return view;
        }
    }
}
