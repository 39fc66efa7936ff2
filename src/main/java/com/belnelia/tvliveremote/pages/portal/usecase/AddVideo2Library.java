/*
 * Posts a caller-supplied parameter string to the library_add endpoint of the server whose base
 * address is stored under the key fuc_url, and returns the reply parsed as AddLibraryInfo.
 * executeUseCase first waits until that address is stored. It then runs an HttpStringRequest
 * through a new UseCaseHandler. The request's callback parses the body with Gson and passes the
 * result, or any error, on to this use case's own callback.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpStringRequest;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.portal.model.AddLibraryInfo;

/**
 * 请求ums增加视频
 */

public class AddVideo2Library extends UseCase<AddVideo2Library.RequestValues, AddVideo2Library.ResponseValue> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The address is read through SPUtil with "" as the default, so an unset key reads as
        // empty and enters the wait loop below.
        String umsUrl = SPUtil.getString("fuc_url","");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(umsUrl)) {
            try {
                // Polls every 1000 ms. An interrupt is caught and ignored and ends only the
                // current sleep, so the loop keeps waiting until a non-empty value appears.
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }
           umsUrl = SPUtil.getString("fuc_url","");
        }
        // For a stored base of "B", the request goes to "B/library_add".
        String requestUrl = umsUrl + "/library_add";
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpStringRequest(),
                        new HttpStringRequest.RequestValues(HttpMethod.POST, requestUrl, requestValues.getParam()),
                        new UseCaseDefaultCallback<HttpStringRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpStringRequest.ResponseValue response) {
                                // A body Gson cannot read is reported through onError.
                                AddLibraryInfo addLibraryInfo;
                                try {
                                    // If the text is empty, Gson returns null rather than
                                    // throwing, so onSuccess still fires, carrying a null
                                    // AddLibraryInfo.
                                    addLibraryInfo = new Gson().fromJson(response.toString(), AddLibraryInfo.class);
                                } catch (JsonParseException e) {
                                    getUseCaseCallback().onError(e);
                                    return;
                                }
                                getUseCaseCallback().onSuccess(new ResponseValue(addLibraryInfo));
                            }

                            @Override
                            public void onError(Exception e) {
                                // Failures from HttpStringRequest itself are passed through
                                // unchanged.
                                getUseCaseCallback().onError(e);
                            }
                        });
    }


    public static class ResponseValue implements UseCase.ResponseValue {
        private final AddLibraryInfo addLibraryInfo;

        public ResponseValue(AddLibraryInfo addLibraryInfo) {
            this.addLibraryInfo = addLibraryInfo;
        }

        public AddLibraryInfo getResponse() {
            return addLibraryInfo;
        }

    }

    /**
     * Carries the raw parameter string, which is passed unchanged to the POST request.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final String param;

        public RequestValues(String param) {
            this.param = param;
        }

        public String getParam() {
            return param;
        }
    }
}
