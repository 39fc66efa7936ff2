/*
 * Looks up the video, info and loading views in a source view and stores them in LiveActivity's
 * fields, then clears those fields again on unbind. Construction and unbind are paired, and each
 * binding instance can unbind only once.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.live.view.ijkplayer.media.IjkVideoView;
import com.belnelia.tvliveremote.pages.live.view.player.VideoInfoView;
import com.belnelia.tvliveremote.pages.live.view.player.VideoLoadingView;

/**
 * Binds and clears the video, info and loading view fields of LiveActivity.
 */
public class LiveActivity_ViewBinding implements Unbinder {
  private LiveActivity target;

  @UiThread
  public LiveActivity_ViewBinding(LiveActivity target) {
    // With no explicit source, the activity's decor view is searched, so all three ids must exist
    // in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveActivity_ViewBinding(LiveActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // goes into that error message.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", IjkVideoView.class);
    target.mVideoInfoView = Utils.findRequiredViewAsType(source, R.id.video_info, "field 'mVideoInfoView'", VideoInfoView.class);
    target.mVideoLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'mVideoLoadingView'", VideoLoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveActivity target = this.target;
    // A second unbind fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.mVideoInfoView = null;
    target.mVideoLoadingView = null;
  }
}
