package com.belnelia.tvliveremote.mplayer.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belnelia.tvliveremote.R;

/**
 * The plate shown over the picture while playback is paused.
 */
public class PlateLayer extends ImageView {

    public PlateLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.player_pause);
        setVisibility(GONE);
    }

    /** Shows the pause plate. */
    public void pause() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
