/*
 * Asks the getLivePlayURL endpoint of the service stored under iepg_url for a live play address
 * for one resource code. executeUseCase copies the code into a GetPlayUrlRequest. getPlayUrl
 * appends the endpoint to the base URL and sends a GET with the request's parameter map through a
 * nested HttpRequest use case. The reply is parsed into GetPlayUrlResponse and passed back in
 * ResponseValue.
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
import com.belnelia.tvliveremote.pages.launcher.model.request.GetPlayUrlRequest;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetPlayUrlResponse;

/**
 * 获取播放地址
 */

public class GetPlayUrl extends UseCase<GetPlayUrl.RequestValues,GetPlayUrl.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        GetPlayUrlRequest info=new GetPlayUrlRequest();
        // resourceCode has no default, so a code that was never set is passed on as null.
        info.setResourceCode(requestValues.getResourceCode());
        getPlayUrl(info);
    }

    private void getPlayUrl(GetPlayUrlRequest info) {
        // The default base is used when iepg_url has not been stored; getLivePlayURL is then added
        // as an encoded path segment.
        String url= SPUtil.getString("iepg_url", "http://iepg.service.example:8088/iepg");
        Uri.Builder builder= Uri.parse(url).buildUpon();
        builder.appendPath("getLivePlayURL");
        url=builder.build().toString();
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET,url,info.getParamsMap()),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                // If the body does not parse, the exception is printed and
                                // passed to the caller through onError.
                                GetPlayUrlResponse programTypeResponse;
                                // Only the parse sits in the try. The caller's onSuccess runs
                                // after it, so an exception thrown there is not turned into
                                // onError and instead leaves this callback.
                                try {
                                    programTypeResponse=JsonUtil.getInstance()
                                            .fromJson(response.toString(),GetPlayUrlResponse.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    getUseCaseCallback().onError(e);
                                    // Returning here means the caller gets either onError or
                                    // onSuccess for one reply, never both.
                                    return;
                                }
                                getUseCaseCallback().onSuccess(new ResponseValue(programTypeResponse));
                            }

                            @Override
                            public void onError(Exception e) {
                                // Network and HTTP failures pass through unchanged, and no retry
                                // is made here.
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class RequestValues implements UseCase.RequestValues {

        private String resourceCode;

        public String getResourceCode() {
            return resourceCode;
        }

        public void setResourceCode(String resourceCode) {
            this.resourceCode = resourceCode;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private final GetPlayUrlResponse response;

        public ResponseValue(GetPlayUrlResponse response) {
            this.response = response;
        }

        public GetPlayUrlResponse getResponse() {
            return response;
        }
    }
}
