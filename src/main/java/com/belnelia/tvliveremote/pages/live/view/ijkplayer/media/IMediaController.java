package com.belnelia.tvliveremote.pages.live.view.ijkplayer.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Controls for a MediaPlayer, shown above an anchor view.
 */
public interface IMediaController {

    /**
     * Set the view that acts as the anchor for the control view.
     * This can for example be a VideoView, or your Activity's main view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    void setAnchorView(View view);

    /**
     * Enable or disable the controls.
     *
     * @param enabled True to enable the controls
     */
    void setEnabled(boolean enabled);
    /**
     * Whether the controller is currently on screen. Callers can use it to choose between show()
     * and hide().
     */
    boolean isShowing();

    /**
     * Sets the media player to be controlled by this controller.
     *
     * @param player Reference to the media player, usually a VideoView instance.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Show the controller on screen.
     */
    void show();

    /**
     * Show the controller on screen for the given time.
     *
     * @param timeout The timeout in milliseconds.
     */
    void show(int timeout);

    /**
     * Remove the controller from the screen.
     */
    void hide();

    /**
     * Show the controller once for the given view.
     *
     * @param view
     */
    void showOnce(View view);
}
