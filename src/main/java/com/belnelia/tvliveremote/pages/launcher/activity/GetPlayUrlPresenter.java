/*
 * Runs the GetPlayUrl use case through UseCaseHandler and reduces the response to a single
 * PlayUrlInfo for the view. The constructor registers the presenter with the view. getPalyUrl
 * sends the resource code and reports the first URL entry on success. It reports null when the use
 * case reports an error or returns an unusable body.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import android.support.annotation.NonNull;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetPlayUrlResponse;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetPlayUrl;

public class GetPlayUrlPresenter implements GetPlayUrlContract.Presenter {

    private final UseCaseHandler mUseCase;

    private final GetPlayUrlContract.View mView;

    private GetPlayUrl mGetPlayUrl;

    public GetPlayUrlPresenter(@NonNull UseCaseHandler useCase, @NonNull GetPlayUrlContract.View view, @NonNull GetPlayUrl getPlayUrl) {
        mView = view;
        this.mGetPlayUrl = getPlayUrl;
        mUseCase = useCase;
        // Registers with the view as the contract requires; GetPlayUrlActivity ignores the call.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void getPalyUrl(String resourceCode) {
        GetPlayUrl.RequestValues requestValues = new GetPlayUrl.RequestValues();
        requestValues.setResourceCode(resourceCode);

        mUseCase.execute(mGetPlayUrl, requestValues, new UseCaseDefaultCallback<GetPlayUrl.ResponseValue>() {
            @Override
            public void onSuccess(GetPlayUrl.ResponseValue response) {
                GetPlayUrlResponse responseBody = response.getResponse();
                // Success needs a non-null body, ret exactly "0" and a non-empty list; only the
                // first entry is used, e.g. a list of three URLs yields element 0.
                if (responseBody != null && "0".equals(responseBody.getRet())
                        && responseBody.getPlayURLList() != null
                        && !responseBody.getPlayURLList().isEmpty()) {
                    mView.refreshPlayUrl(responseBody.getPlayURLList().get(0));
                } else {
                    mView.refreshPlayUrl(null);
                }
            }

            @Override
            public void onError(Exception e) {
                mView.refreshPlayUrl(null);
            }
        });
    }


}
