/*
 * Carries the channel-history list as ResultObjectBean entries, each holding five read-only
 * strings for the asset, name, resource code, channel code and poster address. Neither class has
 * setters. getResultObject returns the list field itself, which is null until it has been filled.
 */
package com.belnelia.tvliveremote.pages.launcher.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;

import java.util.List;

/**
 * 服务器记录的频道收看历史（getVideoList）
 */
public class GetChannelHistoryResponse extends BaseResponse {
    private List<ResultObjectBean> resultObject;

    public List<ResultObjectBean> getResultObject() {
        return resultObject;
    }

    public static class ResultObjectBean {
        private String assetID;         //资产ID
        private String assetName;       //频道名称
        private String resourceCode;    //频道ID
        private String channelCode;     //频道编码
        private String posterUrl;       //台标地址

        public String getAssetID() {
            return assetID;
        }

        public String getAssetName() {
            return assetName;
        }

        public String getResourceCode() {
            return resourceCode;
        }

        public String getChannelCode() {
            return channelCode;
        }

        public String getPosterUrl() {
            return posterUrl;
        }
    }
}
