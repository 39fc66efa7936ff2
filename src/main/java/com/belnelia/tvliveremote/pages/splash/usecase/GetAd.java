/*
 * Fetches the list of posters of one poster type from the getPosters endpoint, through a GET on a
 * background UseCaseHandler. It reads its address from the "iepg_url" preference, with a built-in
 * fallback, so unlike the search use cases it never waits. The body is parsed into a private
 * wrapper, and only the wrapper's posterList is handed to the callback. That list may be null.
 */
package com.belnelia.tvliveremote.pages.splash.usecase;

import android.net.Uri;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.splash.model.Poster;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 按海报类型获取海报：632 开机广告，633 应用背景
 */
public class GetAd extends UseCase<GetAd.RequestValues, GetAd.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The second argument is the fallback address, used when nothing is stored under iepg_url.
        String url = SPUtil.getString("iepg_url", "http://iepg.example:8088/iepg");
        // The endpoint is added as one path segment after the base path.
        url = Uri.parse(url).buildUpon().appendPath("getPosters").build().toString();
        // TreeMap iterates the parameters in key order, posterType then terminalType. The search
        // use cases use a HashMap instead.
        Map<String, String> params = new TreeMap<>();
        // The int poster type is sent as its decimal text; for example, 632 becomes "632".
        params.put("posterType", requestValues.getPosterType() + "");
        params.put("terminalType", "1");
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(), new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                PosterResponse posterResponse;
                                try {
                                    // The body is parsed into the wrapper type. A JSON error is
                                    // caught and reported through onError.
                                    posterResponse = JsonUtil.getInstance().fromJson(response.toString(), PosterResponse.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    return;
                                }
                                // A body that parses to null gives a ResponseValue holding null
                                // rather than an error, so the caller must check getPosterList for
                                // null as well as for emptiness.
                                getUseCaseCallback().onSuccess(new ResponseValue(
                                        posterResponse == null ? null : posterResponse.posterList));
                            }

                            @Override
                            public void onError(Exception e) {
                                // Network failures pass through with their original exception.
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    /** The server's answer: {"posterList":[{"link":...}]}. */
    private static class PosterResponse {
        /**
         * Filled by JsonUtil from the body's posterList key, and read only in the success callback
         * above.
         */
        private List<Poster> posterList;
    }

    /**
     * This holds the poster type to request and is fixed when the object is built.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final int posterType;

        public RequestValues(int posterType) {
            this.posterType = posterType;
        }

        public int getPosterType() {
            return posterType;
        }
    }

    /**
     * This carries the bare poster list without the wrapper, so callers work directly with Poster
     * items.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private final List<Poster> posterList;

        public ResponseValue(List<Poster> posterList) {
            this.posterList = posterList;
        }

        public List<Poster> getPosterList() {
            return posterList;
        }
    }
}
