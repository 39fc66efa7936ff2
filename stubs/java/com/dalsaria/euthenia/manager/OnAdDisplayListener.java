/*
 * Stand-in for the Dalsaria ad SDK (com.dalsaria.euthenia): the listener of an ad container's
 * display events.
 */
package com.dalsaria.euthenia.manager;

public interface OnAdDisplayListener {

    void onDisplaying();

    void onFailed(Throwable throwable);

    void onFinished();

    void onClosed();

    void onTerminated();

    void onSkipped();

    void onTriggered();
}
