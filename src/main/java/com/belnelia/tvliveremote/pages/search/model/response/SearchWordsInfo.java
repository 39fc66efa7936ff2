package com.belnelia.tvliveremote.pages.search.model.response;

import java.util.List;

/**
 * The search server's hot words (getSearchWords).
 */
public class SearchWordsInfo {
    private List<String> searchWords;

    public List<String> getSearchWords() {
        return searchWords;
    }
}
