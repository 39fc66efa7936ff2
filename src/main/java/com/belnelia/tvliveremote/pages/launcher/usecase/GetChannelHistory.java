/*
 * Loads the home-screen history list by calling getVideoList on the service stored under iepg_url.
 * Unlike the Uri.Builder-based use cases beside it, this one concatenates the whole query string
 * by hand and passes a null parameter map to HttpRequest, so queryType is the only value the
 * caller controls. The reply is parsed into GetChannelHistoryResponse and handed back through
 * ResponseValue.getHistoryChannels.
 */
package com.belnelia.tvliveremote.pages.launcher.usecase;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetChannelHistoryResponse;

/**
 * 首页获取历史记录
 */

public class GetChannelHistory extends UseCase<GetChannelHistory.RequestValues, GetChannelHistory.ResponseValue> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {

        String url = SPUtil.getString("iepg_url", "http://iepg.service.example:8088/iepg");
        // Plain concatenation puts /getVideoList directly after the stored base, with no encoding
        // applied.
        url += "/getVideoList";
        url += "?queryType=" + requestValues.getQueryType();
        // pageSize and curPage are sent with empty values and terminalType is fixed at 1; with
        // queryType 2 the suffix reads ?queryType=2&pageSize=&curPage=&terminalType=1.
        url += "&pageSize=&curPage=&terminalType=1";

        // The parameter map is null because every query value is already part of the URL.
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(), new HttpRequest.RequestValues(HttpMethod.GET, url, null),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                // A parse failure is printed and passed to the caller's onError.
                                try {
                                    GetChannelHistoryResponse videoListInfo = JsonUtil.getInstance().fromJson(response.toString(), GetChannelHistoryResponse.class);
                                    getUseCaseCallback().onSuccess(new ResponseValue(videoListInfo));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getUseCaseCallback().onError(e);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class RequestValues implements UseCase.RequestValues {

        /**
         * Final and set only through the constructor, so each RequestValues carries one fixed
         * query type.
         */
        private final int queryType;

        public RequestValues(int queryType) {
            this.queryType = queryType;
        }

        public int getQueryType() {
            return queryType;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private final GetChannelHistoryResponse historyChannels;

        public ResponseValue(GetChannelHistoryResponse historyChannels) {
            this.historyChannels = historyChannels;
        }

        public GetChannelHistoryResponse getHistoryChannels() {
            return historyChannels;
        }
    }
}
