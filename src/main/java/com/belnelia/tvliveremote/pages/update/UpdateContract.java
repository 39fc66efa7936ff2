package com.belnelia.tvliveremote.pages.update;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;

import java.io.File;

public interface UpdateContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {

        /** Opens the system installer for the downloaded package. */
        void install(File file);

        /** The user answered the prompt: no more update checks until the next start. */
        void cancelByUser();
    }
}
