package com.belnelia.tvliveremote.provider;

import android.net.Uri;

/**
 * The contract of the auth app's provider, which hands out the server addresses on the Yaha
 * channel: one row per address, its key (e.g. EPG_URL) and value.
 */
public class Provider {

    public static final String AUTHORITY = "com.belnelia.auth";

    public static class UrlColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/url");
        public static final String KEY = "key";
        public static final String VALUE = "value";
    }
}
