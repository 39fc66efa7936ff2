package com.belnelia;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
