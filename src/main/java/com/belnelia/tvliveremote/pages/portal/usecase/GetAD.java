/*
 * Loads the recommended posters in two stages. First it waits until the DEPG base address is in
 * preferences; then it sends a GET through a nested HttpRequest use case and parses the body into
 * a RecommendPoster. Results reach this use case's callback from the nested callback, after
 * executeUseCase has returned.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import android.net.Uri;
import android.text.TextUtils;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.portal.model.RecommendPoster;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the recommended ad posters from the DEPG server ("depg_url" getRecommendPoster).
 */
public class GetAD extends UseCase<GetAD.RequestValues, GetAD.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Blocks the thread running the use case. The stored address is rechecked once a second
        // until it is non-empty, and an interrupt does not end the wait. If the address is never
        // stored, the loop keeps waiting.
        String depgUrl = SPUtil.getString("depg_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(depgUrl)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            depgUrl = SPUtil.getString("depg_url", "");
        }
        // appendPath adds one encoded path segment, so a stored base ending in /depg yields
        // …/depg/getRecommendPoster.
        String url = Uri.parse(depgUrl).buildUpon().appendPath("getRecommendPoster").build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("version", "2.0");
        params.put("terminalType", "1");
        // A fresh handler on the shared background pool runs the request, so the reply is handled
        // off the thread that waited above.
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                RecommendPoster poster;
                                try {
                                    poster = JsonUtil.getInstance().fromJson(response.toString(), RecommendPoster.class);
                                } catch (Exception e) {
                                    // A body that does not parse is reported only as an error; the
                                    // return keeps onSuccess from also being called.
                                    getUseCaseCallback().onError(e);
                                    return;
                                }
                                // The parsed result goes on unchecked, so a null from the parser
                                // reaches the caller as a null RecommendPoster.
                                getUseCaseCallback().onSuccess(new ResponseValue(poster));
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final RecommendPoster recommendPoster;

        public ResponseValue(RecommendPoster recommendPoster) {
            this.recommendPoster = recommendPoster;
        }

        public RecommendPoster getRecommendPoster() {
            return recommendPoster;
        }
    }
}
