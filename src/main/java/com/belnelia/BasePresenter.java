package com.belnelia;

public interface BasePresenter {

    void start();
}
