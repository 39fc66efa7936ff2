/*
 * Fetches recommended programs over HTTP as a use case. executeUseCase takes the request object
 * out of RequestValues and builds the endpoint from a stored base URL. It then runs a GET through
 * a nested HttpRequest use case on the background scheduler. That request's callback parses the
 * body and reports either a wrapped ResponseValue or the exception to this use case's own
 * callback.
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
import com.belnelia.tvliveremote.pages.launcher.model.request.GetRecommendBitProgramsRequest;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetRecommendBitProgramsResponse;

public class GetRecommendBitPrograms extends UseCase<GetRecommendBitPrograms.RequestValues, GetRecommendBitPrograms.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        GetRecommendBitProgramsRequest info = requestValues.getRecommendBitProgramsRequest();
        getRecommendBitPrograms(info);
    }

    private void getRecommendBitPrograms(GetRecommendBitProgramsRequest info) {
        // The base comes from shared preferences under depg_url, with a built-in fallback when the
        // key is absent, and the endpoint name is appended as a path segment through Uri.Builder,
        // so any path already on the base is kept.
        String url = (Uri.parse(SPUtil.getString("depg_url", "http://depg.example:9595/depg"))).buildUpon()
                .appendPath("getRecommendBitPrograms")
                .build()
                .toString();
        // A fresh handler runs the GET on the shared background scheduler and passes along the
        // request object's parameter map. RequestValues must have had its request set, or
        // getParamsMap fails here before anything is sent.
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
            .execute(new HttpRequest(), new HttpRequest.RequestValues(HttpMethod.GET, url, info.getParamsMap()), new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                @Override
                public void onSuccess(HttpRequest.ResponseValue response) {
                    // Parsing sits inside the try so that a body the JSON mapper cannot read
                    // reaches the caller through onError instead of escaping the network callback.
                    try {
                        GetRecommendBitProgramsResponse programTypeResponse = JsonUtil.getInstance().fromJson(response.toString(), GetRecommendBitProgramsResponse.class);
                        getUseCaseCallback().onSuccess(new ResponseValue(programTypeResponse));
                    } catch (Exception e) {
                        e.printStackTrace();
                        getUseCaseCallback().onError(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Transport failures are handed to the caller unchanged.
                    getUseCaseCallback().onError(e);
                }
            });
    }

    /**
     * 请求值统一封装
     */
    public static class RequestValues implements UseCase.RequestValues{
        /**
         * Stays null until the setter is called, and executeUseCase reads it without a check.
         */
        private GetRecommendBitProgramsRequest recommendBitProgramsRequest;

        public GetRecommendBitProgramsRequest getRecommendBitProgramsRequest() {
            return recommendBitProgramsRequest;
        }

        public void setRecommendBitProgramsRequest(GetRecommendBitProgramsRequest recommendBitProgramsRequest) {
            this.recommendBitProgramsRequest = recommendBitProgramsRequest;
        }
    }

    /**
     * 返回值统一封装
     */
    public static class ResponseValue implements UseCase.ResponseValue{

        private final GetRecommendBitProgramsResponse response;

        public ResponseValue(GetRecommendBitProgramsResponse response) {
            this.response = response;
        }

        public GetRecommendBitProgramsResponse getResponse() {
            return response;
        }
    }
}
