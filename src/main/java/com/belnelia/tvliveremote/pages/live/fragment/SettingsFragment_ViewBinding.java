/*
 * Fills SettingsFragment's settings-view field from a given source view and empties it on unbind.
 * Unlike the activity binding there is no single-argument constructor, so the caller must pass the
 * fragment's root view.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.live.view.player.VideoSettingsView;

/**
 * Binds and clears the video_setting view field of SettingsFragment.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.mVideoSettingsView = Utils.findRequiredViewAsType(source, R.id.video_setting, "field 'mVideoSettingsView'", VideoSettingsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw above.
    this.target = null;

    target.mVideoSettingsView = null;
  }
}
