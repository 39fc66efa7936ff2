/*
 * Fetches a video list from the iEPG server for a numeric query type. Unlike the other server use
 * cases, it does not wait for its preference: when "iepg_url" is missing it uses the built-in
 * default address at once. It then appends getVideoList and sends a GET with the query type and a
 * fixed terminal type. The reply is parsed into VideoListInfo and passed to this use case's
 * callback, either as a non-null object or as an error.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import android.net.Uri;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.bean.portal.response.VideoListInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one of the iEPG server's video lists ("iepg_url" getVideoList), chosen by its query type
 * (501 the gallery's videos, 631 the launcher's ad posters).
 */
public class GetVideoList extends UseCase<GetVideoList.RequestValues, GetVideoList.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Because the default is non-empty, this use case starts its request straight away, even
        // before any server address has been saved.
        String url = Uri.parse(SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg")).buildUpon()
                .appendPath("getVideoList").build().toString();
        Map<String, String> params = new HashMap<>();
        // The query type is sent as decimal text, so 501 becomes "501".
        params.put("queryType", String.valueOf(requestValues.getQueryType()));
        params.put("terminalType", "1");
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                VideoListInfo info;
                                try {
                                    info = JsonUtil.getInstance().fromJson(response.toString(), VideoListInfo.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    // Returning here means a parse failure is reported once and
                                    // never falls through to the success path.
                                    return;
                                }
                                // A null parse result is reported as an error, so
                                // getVideoListInfo() on a delivered response is never null.
                                if (info == null) {
                                    getUseCaseCallback().onError(new Exception("empty answer"));
                                } else {
                                    getUseCaseCallback().onSuccess(new ResponseValue(info));
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    /**
     * Holds the query type chosen by the caller, which is read once when the request parameters
     * are built.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final int queryType;

        public RequestValues(int queryType) {
            this.queryType = queryType;
        }

        public int getQueryType() {
            return queryType;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final VideoListInfo videoListInfo;

        public ResponseValue(VideoListInfo videoListInfo) {
            this.videoListInfo = videoListInfo;
        }

        public VideoListInfo getVideoListInfo() {
            return videoListInfo;
        }
    }
}
