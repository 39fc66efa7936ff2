/*
 * Empty selection and click callbacks for TvRecyclerView, so a listener that needs only one of
 * them subclasses this class.
 */
package com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget;

import android.view.View;

/**
 * {@link TvRecyclerView.OnItemListener} doing nothing; override the callbacks needed.
 */
public class SimpleOnItemListener implements TvRecyclerView.OnItemListener {

    @Override
    public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
    }

    @Override
    public void onItemClick(TvRecyclerView parent, View itemView, int position) {
    }
}
