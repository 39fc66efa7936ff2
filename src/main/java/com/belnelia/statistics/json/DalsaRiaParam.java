package com.belnelia.statistics.json;

/**
 * The ad SDK parameters the terminal config hands out ("dalsariaAdParams"): a JSON list of
 * per-package entries.
 */
public class DalsaRiaParam {

    public static class ParamsBean {
        private String packageName;
        private String appKey;
        private String secret;

        public String getPackageName() {
            return packageName;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getSecret() {
            return secret;
        }
    }
}
