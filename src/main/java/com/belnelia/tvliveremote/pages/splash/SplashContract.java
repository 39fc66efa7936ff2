package com.belnelia.tvliveremote.pages.splash;

import android.graphics.drawable.Drawable;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;

/**
 * Contract between the splash screen and its presenter: the presenter decides whether a cached ad
 * is shown or the home page opens at once.
 */
public interface SplashContract {

    interface View extends BaseView<Presenter> {

        /**
         * Shows the cached ad, then opens the home page.
         */
        void showAd(Drawable drawable);

        void showHomePage();
    }

    interface Presenter extends BasePresenter {
    }
}
