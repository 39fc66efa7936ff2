/*
 * Waits for a stored search server address and builds that address's getSearchPrompt URL. It sends
 * the typed text as the keyword of a GET through a background UseCaseHandler. The body is parsed
 * into a SearchPromptInfo, which then goes to this use case's callback. A parse exception and a
 * network error both end up in onError, so the presenter needs to handle only those two outcomes.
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
import com.belnelia.tvliveremote.pages.search.model.response.SearchPromptInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the search server's prompt for what was typed ("search_url" getSearchPrompt).
 */
public class GetSearchPromptInfo extends UseCase<GetSearchPromptInfo.RequestValues, GetSearchPromptInfo.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The prompt request reads the same "search_url" key as the other search use cases, so all
        // three wait for the same stored address.
        String searchUrl = SPUtil.getString("search_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(searchUrl)) {
            try {
                // Each pass sleeps one second before reading the preference again. An interrupt is
                // ignored apart from ending that sleep early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            searchUrl = SPUtil.getString("search_url", "");
        }
        // The endpoint name is added as one more path segment after whatever path the stored
        // address already has.
        String url = Uri.parse(searchUrl).buildUpon().appendPath("getSearchPrompt").build().toString();
        Map<String, String> params = new HashMap<>();
        // The typed text is sent as it is. An empty keyword is passed along like any other value.
        params.put("keyword", requestValues.getKeyword());
        // terminalType is fixed at 1 for every search request.
        params.put("terminalType", "1");
        // The request runs on the background scheduler through a fresh handler, and its callbacks
        // are the only place this use case reports from.
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                SearchPromptInfo info;
                                try {
                                    // Parsing happens inside the HTTP callback. Bad JSON is caught
                                    // so that it reaches the presenter as an error, not as an
                                    // uncaught exception.
                                    info = JsonUtil.getInstance().fromJson(response.toString(), SearchPromptInfo.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    return;
                                }
                                // This is reached only when parsing did not throw, so exactly one
                                // of the two callbacks is used for a body.
                                getUseCaseCallback().onSuccess(new ResponseValue(info));
                            }

                            @Override
                            public void onError(Exception e) {
                                // Transport errors keep their original exception when they are
                                // passed up.
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    /**
     * This holds the text typed so far, and it cannot be changed after construction.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final String keyword;

        public RequestValues(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }
    }

    /**
     * This wraps the parsed prompt bean, which the presenter hands unchanged to the view.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private final SearchPromptInfo searchPromptInfo;

        public ResponseValue(SearchPromptInfo searchPromptInfo) {
            this.searchPromptInfo = searchPromptInfo;
        }

        public SearchPromptInfo getSearchPromptInfo() {
            return searchPromptInfo;
        }
    }
}
