/*
 * Fetches the hot words, the list shown before anything is typed. It first waits until the shared
 * "search_url" preference holds an address. It then builds that address's getSearchWords URL and
 * sends a GET through a background UseCaseHandler. The body is parsed into a SearchWordsInfo for
 * the callback. Parse and network failures both become onError.
 */
package com.belnelia.tvliveremote.pages.search.usecase;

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
import com.belnelia.tvliveremote.pages.search.model.response.SearchWordsInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the hot words from the search server ("search_url" getSearchWords).
 */
public class GetSearchWordsInfo extends UseCase<GetSearchWordsInfo.RequestValues, GetSearchWordsInfo.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // An empty default means a missing key keeps the loop below waiting, the same as an empty
        // stored value.
        String searchUrl = SPUtil.getString("search_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(searchUrl)) {
            try {
                // The address is re-read once a second. An interrupt shortens a single sleep and
                // does not end the wait.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            searchUrl = SPUtil.getString("search_url", "");
        }
        // The hot-word endpoint is one extra path segment on the stored search base.
        String url = Uri.parse(searchUrl).buildUpon().appendPath("getSearchWords").build().toString();
        Map<String, String> params = new HashMap<>();
        // No keyword is sent. terminalType is the only parameter of this request.
        params.put("terminalType", "1");
        // A separate handler on the background scheduler runs the HTTP request, and this use case
        // answers only from that request's callbacks.
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                SearchWordsInfo info;
                                try {
                                    // The body text is parsed as a SearchWordsInfo. An exception
                                    // here is turned into onError.
                                    info = JsonUtil.getInstance().fromJson(response.toString(), SearchWordsInfo.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    return;
                                }
                                // This runs only when parsing succeeded, so a single body leads to
                                // one callback.
                                getUseCaseCallback().onSuccess(new ResponseValue(info));
                            }

                            @Override
                            public void onError(Exception e) {
                                // A network failure reaches the presenter with its original
                                // exception.
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    /**
     * The hot-word request needs no input, so this carries no fields.
     */
    public static class RequestValues implements UseCase.RequestValues {
    }

    /**
     * This wraps the parsed hot words that the presenter passes to the view.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private final SearchWordsInfo searchWordsInfo;

        public ResponseValue(SearchWordsInfo searchWordsInfo) {
            this.searchWordsInfo = searchWordsInfo;
        }

        public SearchWordsInfo getSearchWordsInfo() {
            return searchWordsInfo;
        }
    }
}
