/*
 * A horizontal row built in code rather than from XML children: a position text, a horizontal
 * ProgressBar that takes all the remaining width, and an end-time text. The bar's getters and
 * setters pass straight through. Callers write both texts as strings they format themselves.
 */
package com.belnelia.tvliveremote.mplayer.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The player's seek bar: the position, the bar and the end time. Values are seconds; the max is 0
 * until the length is known.
 */
public class Progresslayer extends LinearLayout {

    private final ProgressBar mBar;
    private final TextView mPositionText;
    private final TextView mEndText;

    public Progresslayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mPositionText = new TextView(context);
        mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mBar.setMax(0);
        mEndText = new TextView(context);
        addView(mPositionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1 lets the bar fill whatever the two texts leave. The 16 side
        // margins are raw pixels, not dp.
        LayoutParams barParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        barParams.setMargins(16, 0, 16, 0);
        addView(mBar, barParams);
        addView(mEndText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public int getMax() {
        return mBar.getMax();
    }

    public void setMax(int max) {
        mBar.setMax(max);
    }

    public int getProgress() {
        return mBar.getProgress();
    }

    public void setProgress(int progress) {
        mBar.setProgress(progress);
    }

    /**
     * ProgressBar clamps progress to 0..max, so a step past the end leaves the bar at max.
     */
    public void incrementProgressBy(int diff) {
        mBar.incrementProgressBy(diff);
    }

    public void setEndTime(String time) {
        mEndText.setText(time);
    }

    /** The position shown by the bar. */
    public void updatePopWindows(String time) {
        mPositionText.setText(time);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
