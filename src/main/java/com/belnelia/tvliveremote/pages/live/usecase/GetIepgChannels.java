/*
 * Fetches every channel in one channel group from the iEPG server. It builds a
 * GetIepgChannelsRequest from the group id, then sends it as a GET to the getChannels path under
 * the stored base address. The JSON reply is parsed into GetIepgChannelsResponse, given the group
 * id as a string, and passed to the callback.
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
import com.belnelia.tvliveremote.pages.live.model.request.GetIepgChannelsRequest;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;

/**
 * 获取频道分组下所有频道列表
 */
public class GetIepgChannels extends UseCase<GetIepgChannels.RequestValues, GetIepgChannels.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The request fields are fixed except the video type: channel version 0 and custom type
        // "1" are always sent.
        GetIepgChannelsRequest request = new GetIepgChannelsRequest();
        request.setChannelVersion(0);
        // The group id is sent as the videoType parameter.
        request.setVideoType(requestValues.getGroupId());
        request.setCustomType("1");
        getIepgChannels(request);
    }

    private void getIepgChannels(GetIepgChannelsRequest request) {
        // Uses the stored iEPG base address, or the built-in default if none was saved.
        String address = SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg");
        Uri uri = Uri.parse(address)
                .buildUpon()
                .appendPath("getChannels")
                .build();
        String path = uri.toString();

        UseCaseHandler mUseCaseHandler = new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance());
        mUseCaseHandler.execute(new HttpRequest(),
                new HttpRequest.RequestValues(HttpMethod.GET, path, request.getParamsMap()),
                new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                    @Override
                    public void onSuccess(HttpRequest.ResponseValue values) {
                        try {
                            GetIepgChannelsResponse response = JsonUtil.getInstance().fromJson(values.toString(), GetIepgChannelsResponse.class);
                            // Copies the requested group into the response as text, so group 5
                            // becomes "5". Callers can then tell which group a reply belongs to. A
                            // null parse result throws here and is reported through onError.
                            response.setGroupId(request.getVideoType() + "");
                            getUseCaseCallback().onSuccess(new ResponseValue(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse or tagging failures become onError, so the caller always gets
                            // exactly one of the two callbacks for this path.
                            getUseCaseCallback().onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        getUseCaseCallback().onError(e);
                    }
                });
    }

    /**
     * Takes the numeric group id that becomes the request's videoType.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final int mGroupId;

        public RequestValues(int groupId) {
            mGroupId = groupId;
        }

        public int getGroupId() {
            return mGroupId;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final GetIepgChannelsResponse mResponse;

        public ResponseValue(GetIepgChannelsResponse response) {
            mResponse = response;
        }

        public GetIepgChannelsResponse getResponse() {
            return mResponse;
        }
    }
}
