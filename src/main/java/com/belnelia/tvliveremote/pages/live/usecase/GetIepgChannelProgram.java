/*
 * Fetches the program list of one channel from the iEPG server. The caller supplies a ready-made
 * GetIepgChannelProgramRequest in RequestValues. Its parameter map is sent as a GET to the
 * getChannelProgram path under the stored base address. The JSON reply is parsed into
 * GetIepgChannelProgramResponse and delivered through this use case's callback, and every failure
 * goes to onError.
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
import com.belnelia.tvliveremote.pages.live.model.request.GetIepgChannelProgramRequest;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelProgramResponse;

/**
 * 获取指定频道节目单列表的数据请求
 */
public class GetIepgChannelProgram extends UseCase<GetIepgChannelProgram.RequestValues, GetIepgChannelProgram.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The caller's request object is used as-is; nothing is added or checked here.
        getIepgChannelProgram(requestValues.getRequest());
    }

    private void getIepgChannelProgram(GetIepgChannelProgramRequest request) {
        // Reads the stored iEPG base address, falling back to the built-in default when none was
        // saved.
        String address = SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg");
        // appendPath adds getChannelProgram as a new path segment after the base path.
        Uri uri = Uri.parse(address)
                .buildUpon()
                .appendPath("getChannelProgram")
                .build();
        String path = uri.toString();

        // Each call creates a new handler on the background scheduler; the outcome comes back only
        // through the callback below.
        UseCaseHandler mUseCaseHandler = new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance());
        // The request's getParamsMap output becomes the GET parameters of this call.
        mUseCaseHandler.execute(new HttpRequest(),
                new HttpRequest.RequestValues(HttpMethod.GET, path, request.getParamsMap()),
                new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                    @Override
                    public void onSuccess(HttpRequest.ResponseValue values) {
                        try {
                            // The reply text is parsed as JSON. A parse exception is caught so the
                            // caller gets onError instead of a crash.
                            GetIepgChannelProgramResponse response = JsonUtil.getInstance().fromJson(values.toString(), GetIepgChannelProgramResponse.class);
                            getUseCaseCallback().onSuccess(new ResponseValue(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            getUseCaseCallback().onError(e);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Errors from the HTTP layer are passed through unchanged.
                        getUseCaseCallback().onError(e);
                    }
                });
    }

    /**
     * Wraps the caller-built request object; a null request would fail later when getParamsMap is
     * called.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final GetIepgChannelProgramRequest mRequest;

        public RequestValues(GetIepgChannelProgramRequest request) {
            mRequest = request;
        }

        public GetIepgChannelProgramRequest getRequest() {
            return mRequest;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final GetIepgChannelProgramResponse mResponse;

        public ResponseValue(GetIepgChannelProgramResponse response) {
            mResponse = response;
        }

        public GetIepgChannelProgramResponse getResponse() {
            return mResponse;
        }
    }
}
