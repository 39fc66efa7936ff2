/*
 * Adapts the base list's item callbacks to the live list. Each base-typed callback casts its
 * parent and forwards to a same-named overload, which does nothing unless a subclass overrides it.
 */
package com.belnelia.tvliveremote.pages.live.view.tvrecyclerview.widget;

import android.view.View;

/**
 * {@link TvRecyclerView.OnItemListener} for the live lists, doing nothing; override the callbacks
 * taking the live {@link TvRecyclerView}.
 */
public class SimpleOnItemListener implements TvRecyclerView.OnItemListener {

    @Override
    public final void onItemSelected(com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView parent,
                                     View itemView, int position) {
        // The cast holds only when this listener is attached to a live TvRecyclerView; any other
        // parent throws ClassCastException. The click callback below casts the same way.
        onItemSelected((TvRecyclerView) parent, itemView, position);
    }

    @Override
    public final void onItemClick(com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView parent,
                                  View itemView, int position) {
        onItemClick((TvRecyclerView) parent, itemView, position);
    }

    public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
    }

    public void onItemClick(TvRecyclerView parent, View itemView, int position) {
    }
}
