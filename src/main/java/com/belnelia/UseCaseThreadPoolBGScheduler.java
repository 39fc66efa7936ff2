package com.belnelia;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases on a thread pool and delivers their results on the main thread.
 */
public class UseCaseThreadPoolBGScheduler implements UseCaseScheduler {

    private static final int POOL_SIZE = 4;

    private static UseCaseThreadPoolBGScheduler sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE);

    public static synchronized UseCaseThreadPoolBGScheduler getInstance() {
        if (sInstance == null) {
            sInstance = new UseCaseThreadPoolBGScheduler();
        }
        return sInstance;
    }

    @Override
    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
            final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onSuccess(response);
            }
        });
    }

    @Override
    public <V extends UseCase.ResponseValue> void onError(final Exception e,
            final UseCase.UseCaseCallback<V> useCaseCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                useCaseCallback.onError(e);
            }
        });
    }
}
