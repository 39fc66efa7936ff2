/*
 * Queries marquee data from the agent server with a JSON POST. The caller's MarqueesInfo is
 * serialised into the request body and sent to "ynm_url" plus getMarquees once that preference
 * appears. The string reply is parsed into MarqueesInfo0 and handed to this use case's callback.
 * Unlike the GET use cases, this one sends no parameter map and passes on whatever the parser
 * returns, including null.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import android.net.Uri;
import android.text.TextUtils;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpStringRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.bean.nms.request.MarqueesInfo;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;

/**
 * Posts the marquee query (JSON) to the agent server ("ynm_url") and hands on its marquee set.
 */
public class GetMarquees extends UseCase<GetMarquees.RequestValues, GetMarquees.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String ynmUrl = SPUtil.getString("ynm_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(ynmUrl)) {
            // Loops with a one-second sleep, holding the thread running this use case until a
            // non-empty "ynm_url" is stored.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            ynmUrl = SPUtil.getString("ynm_url", "");
        }
        String url = Uri.parse(ynmUrl).buildUpon().appendPath("getMarquees").build().toString();
        // The request object is turned into JSON text before sending, so the server sees its
        // fields under the names JsonUtil gives them.
        String body = JsonUtil.getInstance().toJson(requestValues.getInfo());
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpStringRequest(),
                        new HttpStringRequest.RequestValues(HttpMethod.POST, url, body),
                        new UseCaseDefaultCallback<HttpStringRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpStringRequest.ResponseValue response) {
                                MarqueesInfo0 info;
                                try {
                                    info = JsonUtil.getInstance().fromJson(response.toString(), MarqueesInfo0.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    // Returning after the error means a body that fails to parse
                                    // never also produces a success.
                                    return;
                                }
                                // There is no null check here: a reply that parses to null reaches
                                // onSuccess as a ResponseValue whose getInfo() is null, so callers
                                // must test it.
                                getUseCaseCallback().onSuccess(new ResponseValue(info));
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final MarqueesInfo info;

        public RequestValues(MarqueesInfo info) {
            this.info = info;
        }

        public MarqueesInfo getInfo() {
            return info;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final MarqueesInfo0 info;

        public ResponseValue(MarqueesInfo0 info) {
            this.info = info;
        }

        public MarqueesInfo0 getInfo() {
            return info;
        }
    }
}
