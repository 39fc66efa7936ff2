/*
 * Forwards the search dialog's two requests to their use cases through the shared UseCaseHandler:
 * the prompt for the typed text and the hot words. Each reply goes to the view. On success the
 * view gets the bean that the use case produced. On error the failure is logged and the view gets
 * null. start does nothing, so work begins only when the view calls search or searchWords.
 */
package com.belnelia.tvliveremote.pages.search;

import android.support.annotation.NonNull;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchPromptInfo;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchWordsInfo;

/**
 * Asks the search server for the hot words and for the names matching the typed text.
 */
public class SearchPresenter implements SearchContract.Presenter {
    private static final String TAG = "SearchPresenter";

    private final UseCaseHandler mUseCaseHandler;

    private final SearchContract.View mView;

    private final GetSearchPromptInfo mGetSearchPromptInfo;

    private final GetSearchWordsInfo mGetSearchWordsInfo;

    public SearchPresenter(@NonNull UseCaseHandler useCaseHandler,
                           @NonNull SearchContract.View view,
                           @NonNull GetSearchPromptInfo getSearchPromptInfo,
                           @NonNull GetSearchWordsInfo getSearchWordsInfo) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetSearchPromptInfo = getSearchPromptInfo;
        mGetSearchWordsInfo = getSearchWordsInfo;
        // The presenter registers itself with the view here, so the view has a presenter to call
        // only once this constructor has run.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void search(String keyword) {
        // Each call builds fresh RequestValues and starts a new request. Nothing here cancels an
        // earlier one, so a reply for an older keyword can also reach updateSearchResult.
        mUseCaseHandler.execute(mGetSearchPromptInfo, new GetSearchPromptInfo.RequestValues(keyword),
                new UseCaseDefaultCallback<GetSearchPromptInfo.ResponseValue>() {
                    @Override
                    public void onSuccess(GetSearchPromptInfo.ResponseValue response) {
                        // Whatever bean the use case parsed from the body is passed on unchanged.
                        mView.updateSearchResult(response.getSearchPromptInfo());
                    }

                    @Override
                    public void onError(Exception e) {
                        // The keyword is written into the log so that a failure can be matched to
                        // what was typed.
                        LogUtil.e(TAG, "search " + keyword + " failed: " + e);
                        mView.updateSearchResult(null);
                    }
                });
    }

    @Override
    public void searchWords() {
        // The hot-word request takes no parameters of its own, so empty RequestValues are enough.
        mUseCaseHandler.execute(mGetSearchWordsInfo, new GetSearchWordsInfo.RequestValues(),
                new UseCaseDefaultCallback<GetSearchWordsInfo.ResponseValue>() {
                    @Override
                    public void onSuccess(GetSearchWordsInfo.ResponseValue response) {
                        // The view receives the parsed hot words as they came from the use case.
                        mView.updateSearchWordsResult(response.getSearchWordsInfo());
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.e(TAG, "hot words failed: " + e);
                        // On failure the view gets null, the same signal it gets for a failed
                        // search, but through the hot-word method.
                        mView.updateSearchWordsResult(null);
                    }
                });
    }
}
