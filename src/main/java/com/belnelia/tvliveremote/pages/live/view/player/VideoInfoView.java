/*
 * A playback info overlay inflated from layout_video_info. Three setters write the channel name,
 * the current program and the next program into TextViews that are looked up once at construction
 * and then reused.
 */
package com.belnelia.tvliveremote.pages.live.view.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnelia.tvliveremote.R;

public class VideoInfoView extends FrameLayout {

    private View rootView;

    private TextView channelName;
    private TextView currentProgram;
    private TextView nextProgram;

    public VideoInfoView(@NonNull Context context) {
        this(context, null);
    }

    public VideoInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout's children directly to this
        // FrameLayout, and the returned rootView is this view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_info, this);

        channelName = (TextView) rootView.findViewById(R.id.channelName);
        currentProgram = (TextView) rootView.findViewById(R.id.currentProgram);
        nextProgram = (TextView) rootView.findViewById(R.id.nextProgram);

        TextView ok= (TextView) rootView.findViewById(R.id.ok);
        TextView menu= (TextView) rootView.findViewById(R.id.menu);
        TextView shift = (TextView) rootView.findViewById(R.id.shift);
    }

    /**
     * Each setter writes straight into the view found in initView, so it needs only the finished
     * constructor and no other setup.
     */
    public void setChannelName(String name) {
        channelName.setText(name);
    }

    public void setCurrentProgram(String name) {
        currentProgram.setText(name);
    }

    public void setNextProgram(String name) {
        nextProgram.setText(name);
    }
}
