package com.belnelia;

/**
 * Runs a {@link UseCase} with its scheduler; the callback is called on the main thread.
 */
public class UseCaseHandler {

    private static UseCaseHandler sInstance;

    private final UseCaseScheduler mUseCaseScheduler;

    public UseCaseHandler(UseCaseScheduler useCaseScheduler) {
        mUseCaseScheduler = useCaseScheduler;
    }

    public static synchronized UseCaseHandler getInstance() {
        if (sInstance == null) {
            sInstance = new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance());
        }
        return sInstance;
    }

    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue> void execute(
            UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        final UseCase<T, R> call = useCase.copyFor(values, new UiCallbackWrapper<R>(callback, this));
        mUseCaseScheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Exception e) {
                    call.getUseCaseCallback().onError(e);
                }
            }
        });
    }

    private <V extends UseCase.ResponseValue> void notifyResponse(V response,
            UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.notifyResponse(response, useCaseCallback);
    }

    private <V extends UseCase.ResponseValue> void notifyError(Exception e,
            UseCase.UseCaseCallback<V> useCaseCallback) {
        mUseCaseScheduler.onError(e, useCaseCallback);
    }

    private static final class UiCallbackWrapper<V extends UseCase.ResponseValue>
            implements UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> mCallback;
        private final UseCaseHandler mUseCaseHandler;

        UiCallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
            mCallback = callback;
            mUseCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            mUseCaseHandler.notifyResponse(response, mCallback);
        }

        @Override
        public void onError(Exception e) {
            mUseCaseHandler.notifyError(e, mCallback);
        }
    }
}
