package com.belnelia.tvliveremote.pages.search;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.pages.search.model.response.SearchPromptInfo;
import com.belnelia.tvliveremote.pages.search.model.response.SearchWordsInfo;

/**
 * Contract of the search dialog: the hot words, and the names that match what was typed.
 */
public interface SearchContract {

    interface View extends BaseView<Presenter> {

        /**
         * Null when the hot words could not be loaded.
         */
        void updateSearchWordsResult(SearchWordsInfo searchWordsInfo);

        /**
         * Null when the search failed.
         */
        void updateSearchResult(SearchPromptInfo searchPromptInfo);
    }

    interface Presenter extends BasePresenter {

        void search(String keyword);

        void searchWords();
    }
}
