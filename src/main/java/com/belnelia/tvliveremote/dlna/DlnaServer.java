/*
 * Thread that restarts the shared DLNA renderer under a name built from the device model, with
 * stopServer to shut it down when running.
 */
package com.belnelia.tvliveremote.dlna;

import android.os.Build;

import com.belnelia.base.util.LogUtil;

public class DlnaServer extends Thread {
    private static final String TAG = "DlnaServer";

    @Override
    public void run() {
        try {
            DlnaManager dlnaManager = DlnaManager.getInstance();
            // A running renderer is stopped first so that the new friendly name and UDN take
            // effect on restart.
            if (dlnaManager.getMediaRenderer().isRunning()) {
                dlnaManager.stopMediaRenderer();
            }
            new Build();
            String model = Build.MODEL;
            String devicesName = "乐视频_" +  model;
            dlnaManager.setRendererFriendlyName(devicesName);
            dlnaManager.startMediaRenderer();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public void stopServer() {
        if (DlnaManager.getInstance().getMediaRenderer().isRunning()) {
            LogUtil.d(TAG, " --KEYPATH-- stop dlna service");
            DlnaManager.getInstance().stopMediaRenderer();
        }
    }
}
