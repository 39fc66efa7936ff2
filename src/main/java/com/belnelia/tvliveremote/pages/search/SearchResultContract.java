package com.belnelia.tvliveremote.pages.search;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.pages.search.model.response.SearchInfo;

/**
 * Contract of the search result list: the words (hot words or matching names) and, for a chosen
 * word, its assets.
 */
public interface SearchResultContract {

    interface View extends BaseView<Presenter> {

        /**
         * Null when the assets could not be loaded.
         */
        void updateSearchInfo(SearchInfo searchInfo);

        /**
         * True while the list has focus on its last entry, where DOWN has nowhere to go.
         */
        boolean isResultFocus();

        /**
         * True while the assets of a chosen word are shown instead of the words.
         */
        boolean isAssetShowing();
    }

    interface Presenter extends BasePresenter {

        void getSearchInfo(String keyword);
    }
}
