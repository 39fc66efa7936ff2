package com.belnelia.base.util;

import android.os.Environment;

/**
 * Folders the app writes its downloads to, and the permission its own broadcasts ask for.
 */
public class Constants {

    /**
     * Signature level, so only this app and apps signed with its key hold it; the receivers of the
     * app's own actions take broadcasts only from senders that hold it.
     */
    public static final String PERMISSION_BROADCAST = "com.belnelia.tvliveremote.permission.BROADCAST";

    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/belnelia/";

    public static class WebServer {
        public static final String DOWNLOAD_APP_PATH = ROOT + "apps/";
    }

    public static class Update {
        public static final String DOWNLOAD_PATH = ROOT + "update/";
    }

    public static class Plugin {
        public static final String DOWNLOAD_PATH = ROOT + "plugin/";
    }

    public static class Ad {
        public static final String AD_FILE_PATH = ROOT + "ad/";
    }
}
