/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia): a container that shows one ad.
 */
package com.dalsaria.euthenia.ui;

import com.dalsaria.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {

    void setOnAdDisplayListener(OnAdDisplayListener listener);

    /**
     * Loads and shows the ad; the outcome goes to the listener.
     */
    void open();
}
