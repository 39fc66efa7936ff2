package com.belnelia.base.util;

import android.os.Environment;

/**
 * Folders the app writes its downloads to.
 */
public class Constants {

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
