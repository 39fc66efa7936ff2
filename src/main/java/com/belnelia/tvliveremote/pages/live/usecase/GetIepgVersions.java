/*
 * Fetches IEPG version information for the stored area code. executeUseCase builds a
 * GetIepgVersionsRequest from the "area_code" preference, then getIepgVersion appends "getVersion"
 * to the stored "iepg_url" base and sends a GET through HttpRequest on a background scheduler. The
 * reply body is parsed as JSON into GetIepgVersionsResponse, and the result or any exception is
 * passed to this use case's own callback, so callers see only ResponseValue or an Exception.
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
import com.belnelia.tvliveremote.pages.live.model.request.GetIepgVersionsRequest;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgVersionsResponse;

/**
 * 按区域码获取 IEPG 版本信息
 */
public class GetIepgVersions extends UseCase<GetIepgVersions.RequestValues, GetIepgVersions.ResponseValue> {

    /**
     * The passed RequestValues is not read: the city code always comes from the "area_code"
     * preference, and "0" is sent when that preference is unset.
     */
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String areaCode = SPUtil.getString("area_code", "0");
        GetIepgVersionsRequest request = new GetIepgVersionsRequest();
        request.setCityCode(areaCode);
        getIepgVersion(request);
    }

    private void getIepgVersion(GetIepgVersionsRequest request) {
        // "getVersion" is appended as one more path segment after the stored base, so a base
        // ending in /iepg becomes .../iepg/getVersion. The request's params map is sent alongside
        // it by HttpRequest.
        String requestUrl = Uri.parse(SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg"))
                .buildUpon()
                .appendPath("getVersion")
                .build()
                .toString();
        // A new handler on the shared background thread pool runs the request, so the callbacks
        // below run through that handler rather than the caller's thread.
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance()).execute(new HttpRequest(),
                new HttpRequest.RequestValues(HttpMethod.GET, requestUrl, request.getParamsMap()),
                new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                    @Override
                    public void onSuccess(HttpRequest.ResponseValue response) {
                        // Any exception raised while parsing the body or delivering the result is
                        // reported through onError instead of escaping the HTTP callback.
                        try {
                            // The response's toString() is taken as the raw JSON text.
                            GetIepgVersionsResponse getIepgVersionsResponse = JsonUtil.getInstance().fromJson(response.toString(), GetIepgVersionsResponse.class);
                            GetIepgVersions.this.getUseCaseCallback().onSuccess(new ResponseValue(getIepgVersionsResponse));
                        } catch (Exception e) {
                            e.printStackTrace();
                            GetIepgVersions.this.getUseCaseCallback().onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        GetIepgVersions.this.getUseCaseCallback().onError(e);
                    }
                });
    }

    /**
     * Wraps a request object, but executeUseCase does not use it.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final GetIepgVersionsRequest mRequest;

        public RequestValues(GetIepgVersionsRequest request) {
            mRequest = request;
        }

        public GetIepgVersionsRequest getRequest() {
            return mRequest;
        }
    }

    /**
     * Carries the parsed response to the caller's onSuccess.
     */
    public static class ResponseValue implements UseCase.ResponseValue {

        private final GetIepgVersionsResponse mResponse;

        public ResponseValue(GetIepgVersionsResponse response) {
            mResponse = response;
        }

        public GetIepgVersionsResponse getResponse() {
            return mResponse;
        }
    }
}
