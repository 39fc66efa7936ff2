package com.belnelia.statistics.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The config URLs under the statistics base URL: the terminal config (key 0: collection strategy,
 * ad switches) and the server config (key 1: the report server's IDC_URL).
 */
public class UrlManager {
    private static final String INTERFACE = "/getStatisticsConfig?type=";

    private static volatile String sBaseUrl;

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    /** Both config URLs; none while no base URL is set. */
    public static List<Url> getUrls() {
        List<Url> urls = new ArrayList<>(2);
        String base = sBaseUrl;
        if (!TextUtils.isEmpty(base)) {
            urls.add(new Url(0, base + INTERFACE + "terminal"));
            urls.add(new Url(1, base + INTERFACE + "server"));
        }
        return urls;
    }

    public static class Url {
        private final int key;
        private final String url;

        Url(int key, String url) {
            this.key = key;
            this.url = url;
        }

        public int getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }
    }
}
