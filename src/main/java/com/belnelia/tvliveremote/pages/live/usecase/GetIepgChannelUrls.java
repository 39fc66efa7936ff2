/*
 * Fetches the live play addresses for one channel. The channel id from RequestValues becomes the
 * resourceCode of a new GetIepgChannelUrlsRequest, which is sent as a GET to the getLivePlayURL
 * path under the stored iEPG base address. The JSON reply is parsed into
 * GetIepgChannelUrlsResponse and tagged with the same channel id before it reaches the callback.
 */
package com.belnelia.tvliveremote.pages.live.usecase;

import android.net.Uri;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.live.model.request.GetIepgChannelUrlsRequest;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelUrlsResponse;

/**
 * 获取iEPG频道播放地址
 */
public class GetIepgChannelUrls extends UseCase<GetIepgChannelUrls.RequestValues, GetIepgChannelUrls.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Only resourceCode is set. The other public fields keep their empty-string defaults and
        // are sent that way.
        GetIepgChannelUrlsRequest request = new GetIepgChannelUrlsRequest();
        request.resourceCode = requestValues.getChannelId();
        getIepgChannelUrls(request);
    }

    private void getIepgChannelUrls(GetIepgChannelUrlsRequest request) {
        // Reads the stored base address, or the built-in default when none was saved.
        String address = SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg");
        Uri uri = Uri.parse(address)
                .buildUpon()
                .appendPath("getLivePlayURL")
                .build();
        String path = uri.toString();

        UseCaseHandler mUseCaseHandler = new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance());
        // A new handler on the background scheduler runs the HTTP call; the callback below turns
        // its reply into this use case's result.
        mUseCaseHandler.execute(new HttpRequest(),
                new HttpRequest.RequestValues(HttpMethod.GET, path, request.getParamsMap()),
                new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                    @Override
                    public void onSuccess(HttpRequest.ResponseValue values) {
                        try {
                            GetIepgChannelUrlsResponse response = JsonUtil.getInstance().fromJson(values.toString(), GetIepgChannelUrlsResponse.class);
                            // Stamps the requested channel id onto the response so callers can
                            // pair the addresses with the channel they asked for. If parsing
                            // returned null, this call throws and the catch reports onError.
                            response.setChannelId(request.resourceCode);
                            getUseCaseCallback().onSuccess(new ResponseValue(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            getUseCaseCallback().onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Network or HTTP failures go straight to the caller.
                        getUseCaseCallback().onError(e);
                    }
                });
    }

    /**
     * The channel id may be any string; it is sent as resourceCode without checking.
     */
    public static class RequestValues implements UseCase.RequestValues {

        private final String mChannelId;

        public RequestValues(String channelId) {
            mChannelId = channelId;
        }

        public String getChannelId() {
            return mChannelId;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final GetIepgChannelUrlsResponse mResponse;

        public ResponseValue(GetIepgChannelUrlsResponse response) {
            mResponse = response;
        }

        public GetIepgChannelUrlsResponse getResponse() {
            return mResponse;
        }
    }
}
