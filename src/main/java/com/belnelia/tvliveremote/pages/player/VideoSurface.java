package com.belnelia.tvliveremote.pages.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The picture of the video player. A channel (live) video fills the screen size it is given;
 * other videos take the size of their layout.
 */
public class VideoSurface extends SurfaceView {

    private boolean mChannelVideo;
    private int mScreenWidth;
    private int mScreenHeight;

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void isChannelVideo(boolean channelVideo) {
        mChannelVideo = channelVideo;
    }

    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mChannelVideo && mScreenWidth > 0 && mScreenHeight > 0) {
            setMeasuredDimension(mScreenWidth, mScreenHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
