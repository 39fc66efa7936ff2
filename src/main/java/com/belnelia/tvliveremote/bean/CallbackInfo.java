package com.belnelia.tvliveremote.bean;

/**
 * What the TV tells the phone about an app it installs or removes, e.g.
 * {action:"startInstall.callback", packageName}.
 */
public class CallbackInfo {

    private String action;
    private String packageName;
    private boolean status;

    public void setAction(String action) {
        this.action = action;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
