/*
 * Fetches a program description from a complete URL supplied by the caller and returns it parsed
 * as LibraryProgramInfo. It reads no stored server address and does no waiting. executeUseCase
 * sends a GET to the given URL through an HttpRequest on a new UseCaseHandler. The callback parses
 * the body with JsonUtil and passes the result, or any failure, to this use case's callback.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;

public class GetProgramByUrl extends UseCase<GetProgramByUrl.RequestValues, GetProgramByUrl.ResponseValue> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, requestValues.getProgramUrl(), null),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                // A body that cannot be read as LibraryProgramInfo is reported
                                // through onError.
                                LibraryProgramInfo libraryProgramInfo;
                                try {
                                    // Only the parse is inside the try. The onSuccess call after
                                    // it is outside, so an exception thrown by the caller's
                                    // handler propagates rather than being reported through
                                    // onError.
                                    libraryProgramInfo = JsonUtil.getInstance().fromJson(response.toString(), LibraryProgramInfo.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getUseCaseCallback().onError(e);
                                    return;
                                }
                                getUseCaseCallback().onSuccess(new ResponseValue(libraryProgramInfo));
                            }

                            @Override
                            public void onError(Exception e) {
                                // HTTP failures are forwarded unchanged.
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final LibraryProgramInfo programInfo;

        public ResponseValue(LibraryProgramInfo programInfo) {
            this.programInfo = programInfo;
        }

        public LibraryProgramInfo getLibraryProgramInfo() {
            return programInfo;
        }
    }

    /**
     * Holds the full request URL built by the caller.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final String programUrl;

        public RequestValues(String programUrl) {
            this.programUrl = programUrl;
        }

        public String getProgramUrl() {
            return programUrl;
        }
    }
}
