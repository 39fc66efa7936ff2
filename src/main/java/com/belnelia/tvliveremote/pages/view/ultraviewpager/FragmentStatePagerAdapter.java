/*
 * Adds nothing to the support library's FragmentStatePagerAdapter; its one constructor hands the
 * FragmentManager straight to the superclass.
 */
package com.belnelia.tvliveremote.pages.view.ultraviewpager;

import android.support.v4.app.FragmentManager;

/**
 * The support library's FragmentStatePagerAdapter.
 */
public abstract class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
