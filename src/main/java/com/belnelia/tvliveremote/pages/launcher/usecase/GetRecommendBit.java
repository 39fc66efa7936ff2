/*
 * Loads the home-screen recommended programs from the getRecommendBit endpoint of the service
 * stored under depg_url. executeUseCase ignores its RequestValues and always asks for the fixed
 * parent code index_lektv_paper with a page size of 5. getRecommendBit builds the URL and sends a
 * GET with the request's parameter map through a nested HttpRequest use case. The reply is parsed
 * into GetRecommendBitProgramsResponse and returned in ResponseValue.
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
import com.belnelia.tvliveremote.pages.launcher.model.request.GetRecommendBitRequest;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetRecommendBitProgramsResponse;

/**
 * 获取首页推荐节目
 */

public class GetRecommendBit extends UseCase<GetRecommendBit.RequestValues,GetRecommendBit.ResponseValue> {
    /**
     * Held as a String because GetRecommendBitRequest.setPageSize is given a String; each call
     * asks for five items.
     */
    private static final String PAGE_SIZE="5";
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        GetRecommendBitRequest info=new GetRecommendBitRequest();
        info.setPageSize(PAGE_SIZE);
        // The parent code is fixed, so every call fetches the same recommendation slot regardless
        // of the caller's input.
        info.setParentCode("index_lektv_paper");
        getRecommendBit(info);
    }

    private void getRecommendBit(GetRecommendBitRequest info) {
        // The default depg base is used until depg_url has been stored, and the endpoint name is
        // added as a path segment.
        String url=SPUtil.getString("depg_url","http://depg.service.example:9595/depg");
        Uri.Builder builder= Uri.parse(url).buildUpon();
        builder.appendPath("getRecommendBit");
        url=builder.build().toString();
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET,url,info.getParamsMap()),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                // A parse failure is printed and passed to the caller's onError.
                                GetRecommendBitProgramsResponse programTypeResponse;
                                try {
                                    programTypeResponse=JsonUtil.getInstance()
                                            .fromJson(response.toString(),GetRecommendBitProgramsResponse.class);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    getUseCaseCallback().onError(e);
                                    // Returning here means a failed parse never also produces
                                    // onSuccess, and the caller's onSuccess runs outside the try.
                                    return;
                                }
                                getUseCaseCallback().onSuccess(new ResponseValue(programTypeResponse));
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    /**
     * Empty because the use case takes no input; the class exists only to fill the UseCase type
     * parameter.
     */
    public static class RequestValues implements UseCase.RequestValues {


    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final GetRecommendBitProgramsResponse response;

        public ResponseValue(GetRecommendBitProgramsResponse response) {
            this.response = response;
        }



        public GetRecommendBitProgramsResponse getResponse() {
            return response;
        }
    }
}
