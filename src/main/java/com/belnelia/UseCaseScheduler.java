package com.belnelia;

/**
 * Runs use cases and hands their results back.
 */
public interface UseCaseScheduler {

    void execute(Runnable runnable);

    <V extends UseCase.ResponseValue> void notifyResponse(V response,
                                                         UseCase.UseCaseCallback<V> useCaseCallback);

    <V extends UseCase.ResponseValue> void onError(Exception e,
                                                  UseCase.UseCaseCallback<V> useCaseCallback);
}
