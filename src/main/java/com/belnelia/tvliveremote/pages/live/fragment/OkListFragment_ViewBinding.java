/*
 * Binds the fragment's OkListView field to the R.id.okList view when constructed and clears it on
 * unbind. Utils.findRequiredViewAsType throws if that view is missing or has another type.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.live.view.player.OkListView;

public class OkListFragment_ViewBinding implements Unbinder {
  private OkListFragment target;

  @UiThread
  public OkListFragment_ViewBinding(OkListFragment target, View source) {
    this.target = target;

    target.mOkListView = Utils.findRequiredViewAsType(source, R.id.okList, "field 'mOkListView'", OkListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OkListFragment target = this.target;
    // A second unbind throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOkListView = null;
  }
}
