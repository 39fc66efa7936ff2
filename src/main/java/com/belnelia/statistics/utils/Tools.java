package com.belnelia.statistics.utils;

import android.content.Context;

import com.belnelia.base.util.SPUtil;

/**
 * Where the statistics configuration is asked for when no base URL was given.
 */
public class Tools {

    private static final String DEFAULT_CONFIG_URL = "http://iepg.example:8088/iepg";

    /** The iEPG server's URL, which also serves the statistics configuration. */
    public static String getConfigUrl(Context context) {
        return SPUtil.getString("iepg_url", DEFAULT_CONFIG_URL);
    }
}
