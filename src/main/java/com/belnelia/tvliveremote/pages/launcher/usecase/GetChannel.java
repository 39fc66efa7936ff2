/*
 * Fetches the live TV channel list from the getChannels endpoint of the service stored under
 * iepg_url. executeUseCase fills a GetChannelRequest with the city code saved under area_code and
 * the caller's video type. getRecommendBit then builds the URL and runs a GET through a nested
 * HttpRequest use case, using the request's parameter map as the query. A successful body is
 * parsed into GetChannelResponse and delivered in ResponseValue, and transport errors are
 * forwarded as they are.
 */
package com.belnelia.tvliveremote.pages.launcher.usecase;

import android.net.Uri;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.launcher.model.request.GetChannelRequest;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetChannelResponse;

/**
 * 获取直播电视数据
 */

public class GetChannel extends UseCase<GetChannel.RequestValues,GetChannel.ResponseValue> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        GetChannelRequest info=new GetChannelRequest();
        // The city code comes from stored settings, not from the caller; when area_code was never
        // saved, "0" is sent.
        info.setCityCode(SPUtil.getString("area_code","0"));
        info.setVideoType(requestValues.getVideoType());

        getRecommendBit(info);

    }

    private void getRecommendBit(GetChannelRequest info) {
        // The iepg_url setting, or the default base when it is absent, is the root, and
        // getChannels is added to it as an extra encoded path segment.
        String url=SPUtil.getString("iepg_url", "http://iepg.service.example:8088/iepg");
        Uri.Builder builder=Uri.parse(url).buildUpon();
        builder.appendPath("getChannels");
        url=builder.build().toString();
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET,url,info.getParamsMap()),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                // A parse failure is printed and forwarded to the caller as an
                                // error.
                                try {
                                    GetChannelResponse programTypeResponse=JsonUtil.getInstance()
                                            .fromJson(response.toString(),GetChannelResponse.class);
                                    // The parsed object is passed on as it is; callers read it
                                    // back through getResponse.
                                    getUseCaseCallback().onSuccess(new ResponseValue(programTypeResponse));
                                }catch (Exception e){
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
         * A primitive int, so a video type that was never set is sent as 0.
         */
        private int videoType;

        public int getVideoType() {
            return videoType;
        }

        public void setVideoType(int videoType) {
            this.videoType = videoType;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final GetChannelResponse response;

        public ResponseValue(GetChannelResponse response) {
            this.response = response;
        }

        public GetChannelResponse getResponse() {
            return response;
        }
    }
}
