package com.belnelia;

/**
 * A use case runs through a {@link UseCaseHandler}. Each call runs on a copy of the use case that
 * holds that call's request values and callback, so one instance may serve calls that overlap.
 *
 * @param <Q> the request values
 * @param <P> the response value
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue>
        implements Cloneable {

    private Q mRequestValues;

    private UseCaseCallback<P> mUseCaseCallback;

    public UseCaseCallback<P> getUseCaseCallback() {
        return mUseCaseCallback;
    }

    @SuppressWarnings("unchecked")
    UseCase<Q, P> copyFor(Q requestValues, UseCaseCallback<P> callback) {
        try {
            UseCase<Q, P> copy = (UseCase<Q, P>) clone();
            copy.mRequestValues = requestValues;
            copy.mUseCaseCallback = callback;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    void run() {
        executeUseCase(mRequestValues);
    }

    protected abstract void executeUseCase(Q requestValues);

    /**
     * Data passed to a request.
     */
    public interface RequestValues {
    }

    /**
     * Data received from a request.
     */
    public interface ResponseValue {
    }

    public interface UseCaseCallback<R> {
        void onSuccess(R response);

        void onError(Exception e);
    }
}
