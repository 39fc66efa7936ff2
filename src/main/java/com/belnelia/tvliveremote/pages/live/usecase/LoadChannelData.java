/*
 * Loads channel data by delegating to LiveManager and maps its listener onto this use case's
 * callback. Success yields an empty ResponseValue. Failure yields a new Exception with no message,
 * so callers can tell only that loading failed, not why.
 */
package com.belnelia.tvliveremote.pages.live.usecase;

import com.belnelia.UseCase;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;

public class LoadChannelData extends UseCase<LoadChannelData.RequestValues, LoadChannelData.ResponseValue> {
    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        LiveManager.getInstance().loadChannelData(new LiveManager.IChannelDataListener() {
            @Override
            public void onSuccess() {
                getUseCaseCallback().onSuccess(new ResponseValue());
            }

            @Override
            public void onFailed() {
                getUseCaseCallback().onError(new Exception());
            }
        });
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
