/*
 * Removes one entry from a device's private library with a GET request to the library_del endpoint
 * of the service whose base is stored under fuc_url. executeUseCase copies the device and movie
 * ids from RequestValues into a DeletePrivateLibrayRequest. request builds the URL and sends the
 * request object's parameter map as the query. The HTTP call runs as a nested HttpRequest use
 * case. A successful body is parsed with JsonUtil into DeletePrivateLibrayResponse and wrapped in
 * ResponseValue, and transport errors go unchanged to this use case's own callback.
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
import com.belnelia.tvliveremote.pages.launcher.model.request.DeletePrivateLibrayRequest;
import com.belnelia.tvliveremote.pages.launcher.model.response.DeletePrivateLibrayResponse;

/**
 * 删除文库接口
 */

public class DeletePrivateLibrary extends UseCase<DeletePrivateLibrary.RequestValues,DeletePrivateLibrary.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        DeletePrivateLibrayRequest info=new DeletePrivateLibrayRequest();
        info.setDeviceId(requestValues.getDeviceId());
        info.setMovieId(requestValues.getMovieId());
        request(info);
    }

    private void request(DeletePrivateLibrayRequest info) {
        // When nothing has been saved under fuc_url, the built-in default base is used, so the
        // call can still be made before that setting is written.
        String url= SPUtil.getString("fuc_url", "http://fuc.service.example:9898/fuc");
        Uri.Builder builder= Uri.parse(url).buildUpon();
        // appendPath adds library_del as one more encoded path segment after the path the base
        // already has; it does not replace that path.
        builder.appendPath("library_del");
        url=builder.build().toString();
        // A new handler is created for every call, and the outcome is only known in the anonymous
        // callback below, never as a return value of request.
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET,url,info.getParamsMap()),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                // If the body does not parse, the exception is printed and
                                // passed to the caller's onError.
                                try {
                                    DeletePrivateLibrayResponse programTypeResponse=JsonUtil.getInstance()
                                            .fromJson(response.toString(),DeletePrivateLibrayResponse.class);
                                    // The caller's onSuccess runs inside the try, so an exception
                                    // thrown from it is also caught, printed and reported through
                                    // onError.
                                    getUseCaseCallback().onSuccess(new ResponseValue(programTypeResponse));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    getUseCaseCallback().onError(e);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }


    public static class RequestValues implements UseCase.RequestValues {
        /**
         * Defaults to an empty string, so a caller that never sets it sends an empty device id
         * rather than null; movieId has no default and stays null until it is set.
         */
        private String deviceId="";//设备id
        private String movieId;//移除的id

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getMovieId() {
            return movieId;
        }

        public void setMovieId(String movieId) {
            this.movieId = movieId;
        }
    }


    public static class ResponseValue implements UseCase.ResponseValue {
        public static final String SUCCESS="0";

        private final DeletePrivateLibrayResponse response;

        public ResponseValue(DeletePrivateLibrayResponse response) {
            this.response = response;
        }

        public DeletePrivateLibrayResponse getResponse() {
            return response;
        }
    }
}
