package com.belnelia;

/**
 * A use case callback whose methods do nothing unless overridden.
 */
public class UseCaseDefaultCallback<R> implements UseCase.UseCaseCallback<R> {

    @Override
    public void onSuccess(R response) {
    }

    @Override
    public void onError(Exception e) {
    }
}
