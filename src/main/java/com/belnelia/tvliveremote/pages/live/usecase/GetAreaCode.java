/*
 * Looks up area information on the iEPG server. It reads the stored area_info JSON and copies its
 * county, region and city ids into a GetAreaCodeRequest. It then sends that request as a GET to
 * the getCityInfo path under the stored iEPG base address. The JSON reply is parsed into
 * GetAreaCodeResponse and passed to this use case's callback. Failures at any step, whether
 * reading storage, sending the request or parsing the reply, reach the callback's onError.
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
import com.belnelia.nmagent.bean.nms.request.AreaInfo;
import com.belnelia.tvliveremote.pages.live.model.request.GetAreaCodeRequest;
import com.belnelia.tvliveremote.pages.live.model.response.GetAreaCodeResponse;

/**
 * 获取区域信息
 */
public class GetAreaCode extends UseCase<GetAreaCode.RequestValues, GetAreaCode.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The try covers reading and parsing the stored JSON. If area_info was never saved or its
        // data is missing, the resulting exception goes to onError and no request is sent.
        try {
            // When the key is absent this yields an empty string, so the parse below has nothing
            // to read.
            String json = SPUtil.getString("area_info", "" );
            AreaInfo areaInfo = JsonUtil.getInstance().fromJson(json, AreaInfo.class);

            GetAreaCodeRequest request = new GetAreaCodeRequest();
            // All three ids come from the same data object. A null getData() throws here and is
            // reported through onError.
            request.setCountyId(areaInfo.getData().getCounty_id());
            request.setRegionId(areaInfo.getData().getRegion_id());
            request.setCityId(areaInfo.getData().getCity_id());
            getAreaCode(request);
        } catch (Exception e) {
            e.printStackTrace();
            getUseCaseCallback().onError(e);
        }
    }

    private void getAreaCode(GetAreaCodeRequest request) {
        // Uses the stored iEPG base address if one was saved, otherwise the built-in default.
        String address = SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg");
        // appendPath adds one encoded segment, so a base path of /iepg becomes /iepg/getCityInfo.
        Uri uri = Uri.parse(address)
                .buildUpon()
                .appendPath("getCityInfo")
                .build();
        String path = uri.toString();

        // Each call builds its own handler over the scheduler from getInstance(). The HTTP request
        // runs through that handler, and its callback forwards the result to this use case's
        // callback.
        UseCaseHandler mUseCaseHandler = new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance());
        mUseCaseHandler.execute(new HttpRequest(),
                new HttpRequest.RequestValues(HttpMethod.GET, path, request.getParamsMap()),
                new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                    @Override
                    public void onSuccess(HttpRequest.ResponseValue values) {
                        try {
                            // The reply text from values.toString() is parsed as JSON. Any
                            // exception from parsing is caught and passed to onError instead of
                            // onSuccess.
                            GetAreaCodeResponse response = JsonUtil.getInstance().fromJson(values.toString(), GetAreaCodeResponse.class);
                            getUseCaseCallback().onSuccess(new ResponseValue(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            getUseCaseCallback().onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Network or HTTP errors are forwarded unchanged.
                        getUseCaseCallback().onError(e);
                    }
                });
    }

    /**
     * Takes no inputs; everything needed is read from stored preferences.
     */
    public static class RequestValues implements UseCase.RequestValues {

        public RequestValues() {
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final GetAreaCodeResponse response;

        public ResponseValue(GetAreaCodeResponse response) {
            this.response = response;
        }

        public GetAreaCodeResponse getResponse() {
            return response;
        }
    }
}
