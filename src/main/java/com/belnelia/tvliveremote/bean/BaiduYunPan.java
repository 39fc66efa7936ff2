package com.belnelia.tvliveremote.bean;

import java.util.List;

/**
 * A cloud-disk m3u8 that the phone hands over: its path and the request headers to fetch it with.
 */
public class BaiduYunPan {

    private String path;
    private List<ParamBean> param;

    public String getPath() {
        return path;
    }

    public List<ParamBean> getParam() {
        return param;
    }

    public static class ParamBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
