package com.belnelia.tvliveremote.pages;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Page of the old portal and splash screens; it sees the host's keys first and uses none by
 * default.
 */
public class BaseFragment extends Fragment implements KeyEventListener {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
