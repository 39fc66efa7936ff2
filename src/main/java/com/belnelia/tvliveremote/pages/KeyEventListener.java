package com.belnelia.tvliveremote.pages;

import android.view.KeyEvent;

/**
 * A page that sees the host's keys first; true means the key is used.
 */
public interface KeyEventListener {
    boolean dispatchKeyEvent(KeyEvent event);
}
