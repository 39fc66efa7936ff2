/*
 * Fetches the channel groups for the stored area from the iEPG server. It builds a
 * GetIepgGroupsRequest from the saved area_code with group type "two", then sends it as a GET to
 * the getChannelTypes path under the stored base address. The JSON reply is parsed into
 * GetIepgGroupsTwoResponse and delivered through the callback; any failure goes to onError.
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
import com.belnelia.tvliveremote.pages.live.model.request.GetIepgGroupsRequest;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;

/**
 * 获取频道分组数据
 */
public class GetIepgGroups extends UseCase<GetIepgGroups.RequestValues, GetIepgGroups.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // When no area code has been stored, "0" is sent as the city code.
        String areaCode = SPUtil.getString("area_code", "0");

        // The request is built here from stored values, with cityCode and groupType set.
        GetIepgGroupsRequest request = new GetIepgGroupsRequest();
        request.setCityCode(areaCode);
        // Group type "two" matches the response type parsed below, GetIepgGroupsTwoResponse.
        request.setGroupType("two");

        getIepgGroups(request);
    }

    private void getIepgGroups(GetIepgGroupsRequest request) {
        // Reads the stored iEPG base address, falling back to the built-in default when none was
        // saved.
        String address = SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg");
        Uri uri = Uri.parse(address)
                .buildUpon()
                .appendPath("getChannelTypes")
                .build();
        String path = uri.toString();

        UseCaseHandler mUseCaseHandler = new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance());
        mUseCaseHandler.execute(new HttpRequest(),
                new HttpRequest.RequestValues(HttpMethod.GET, path, request.getParamsMap()),
                new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                    @Override
                    public void onSuccess(HttpRequest.ResponseValue values) {
                        try {
                            // The reply text is parsed as JSON. A parse exception is caught and
                            // reported through onError.
                            GetIepgGroupsTwoResponse response = JsonUtil.getInstance().fromJson(values.toString(), GetIepgGroupsTwoResponse.class);
                            getUseCaseCallback().onSuccess(new ResponseValue(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            getUseCaseCallback().onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // HTTP failures are forwarded unchanged.
                        getUseCaseCallback().onError(e);
                    }
                });
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final GetIepgGroupsRequest mRequest;

        public RequestValues(GetIepgGroupsRequest request) {
            mRequest = request;
        }

        public GetIepgGroupsRequest getRequest() {
            return mRequest;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final GetIepgGroupsTwoResponse mResponse;

        public ResponseValue(GetIepgGroupsTwoResponse response) {
            mResponse = response;
        }

        public GetIepgGroupsTwoResponse getResponse() {
            return mResponse;
        }
    }
}
