/*
 * Pairs a RecyclerView item view with one CommonViewHolder made in the constructor, so the views
 * it finds by id stay cached for the holder's life.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder of an item with its {@link CommonViewHolder}.
 */
public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final CommonViewHolder mHolder;

    public CommonRecyclerViewHolder(View itemView) {
        super(itemView);
        mHolder = new CommonViewHolder(itemView);
    }

    public CommonViewHolder getHolder() {
        return mHolder;
    }
}
