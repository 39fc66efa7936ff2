/*
 * Looks up one program by asset id on the server stored under depg_url and returns its
 * ProgramInfo. executeUseCase waits for the address, builds a getProgramInfo GET URL from the
 * asset id, and runs an HttpRequest on a new UseCaseHandler. The callback parses the body into
 * ProgramInfoJson and treats only a ret value of "0" as success. Any other ret, a parse failure or
 * a transport error ends in the anonymous callback's onError, which forwards to this use case's
 * callback.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import android.text.TextUtils;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.bean.portal.response.ProgramInfoJson;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;

public class GetProgram extends UseCase<GetProgram.RequestValues, GetProgram.ResponseValue> {
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // The "" default means an unset key is waited on just like an empty one.
        String deopUrl = SPUtil.getString("depg_url","");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(deopUrl)) {
            try {
                // Polls once a second. An interrupt is caught and ignored, and the next check
                // follows.
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }
            deopUrl = SPUtil.getString("depg_url","");
        }
        // The asset id is inserted as given. For example, id "42" with base "B" gives
        // "B/getProgramInfo?version=2.0&id=42&order=desc&terminalType=1", and a null id becomes
        // the text "null".
        String url = SPUtil.getString("depg_url","") + "/getProgramInfo?version=2.0&id=" + requestValues.getAssetId() + "&order=desc&terminalType=1";
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, null),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                try {
                                    ProgramInfoJson programInfoJson = JsonUtil.getInstance().fromJson(response.toString(), ProgramInfoJson.class);
                                    // The constant comes first, so a null ret compares as false
                                    // and lands in the error branch instead of throwing.
                                    if ("0".equals(programInfoJson.getRet())) {
                                        getUseCaseCallback().onSuccess(new GetProgram.ResponseValue(programInfoJson.getResult()));
                                    } else {
                                        // The server's retInfo text becomes the exception message
                                        // passed to the caller.
                                        onError(new Exception(programInfoJson.getRetInfo()));
                                    }
                                } catch (Exception e) {
                                    // Parse failures are printed and reported to the caller as
                                    // an error.
                                    e.printStackTrace();
                                    // Calls the anonymous callback's own onError, so every failure
                                    // path goes through that single forwarding method.
                                    onError(e);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final ProgramInfo programInfo;

        public ResponseValue(ProgramInfo programInfo) {
            this.programInfo = programInfo;
        }

        public ProgramInfo getProgramInfo() {
            return programInfo;
        }
    }

    /**
     * Holds the asset id that is placed in the id query parameter.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final String assetId;

        public RequestValues(String assetId) {
            this.assetId = assetId;
        }

        public String getAssetId() {
            return assetId;
        }
    }

}
