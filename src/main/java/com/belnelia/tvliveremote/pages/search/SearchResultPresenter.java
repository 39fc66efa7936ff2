/*
 * Turns a word chosen in the result list into an assets request through GetSearchInfo, using the
 * UseCaseHandler given by its creator. It passes the reply's SearchInfo to the view's
 * updateSearchInfo, or null after logging a failure. start does nothing, and each call is
 * independent.
 */
package com.belnelia.tvliveremote.pages.search;

import android.support.annotation.NonNull;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchInfo;

/**
 * Asks the search server for the assets of a chosen word.
 */
public class SearchResultPresenter implements SearchResultContract.Presenter {
    private static final String TAG = "SearchResultPresenter";

    private final UseCaseHandler mUseCaseHandler;

    private final SearchResultContract.View mView;

    private final GetSearchInfo mGetSearchInfo;

    public SearchResultPresenter(@NonNull UseCaseHandler useCaseHandler,
                                 @NonNull SearchResultContract.View view,
                                 @NonNull GetSearchInfo getSearchInfo) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetSearchInfo = getSearchInfo;
        // The presenter registers itself with the view so that the list's click handler can reach
        // getSearchInfo.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void getSearchInfo(String keyword) {
        // The chosen word travels as the keyword of fresh RequestValues. Calls made in quick
        // succession each run, and each one may update the view.
        mUseCaseHandler.execute(mGetSearchInfo, new GetSearchInfo.RequestValues(keyword),
                new UseCaseDefaultCallback<GetSearchInfo.ResponseValue>() {
                    @Override
                    public void onSuccess(GetSearchInfo.ResponseValue response) {
                        mView.updateSearchInfo(response.getSearchInfo());
                    }

                    @Override
                    public void onError(Exception e) {
                        // The word is included in the log so that a failed lookup can be traced to
                        // the row that was clicked.
                        LogUtil.e(TAG, "assets of " + keyword + " failed: " + e);
                        mView.updateSearchInfo(null);
                    }
                });
    }
}
