/*
 * Pairs the view and presenter interfaces for fetching a play URL by resource code and delivering
 * the first result, or null, to the view.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.pages.live.model.dto.PlayUrlInfo;

public class GetPlayUrlContract {
    public interface View extends BaseView<Presenter> {
        void refreshPlayUrl(PlayUrlInfo playUrlInfo);
    }

    public interface Presenter extends BasePresenter {
        void getPalyUrl(String resourceCode);
    }
}
