package com.belnelia.tvliveremote.pages.live.view.tvrecyclerview.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selection, click and focus listener of a list view, doing nothing; override the callbacks
 * needed.
 */
public class SimpleListOnItemListener implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, View.OnFocusChangeListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
