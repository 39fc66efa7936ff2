package com.belnelia.tvliveremote.pages.search.model.response;

import java.util.List;

/**
 * The search server's prompt for what was typed (getSearchPrompt): the names of the assets whose
 * initials or name hold the keyword.
 */
public class SearchPromptInfo {
    private String keyword;
    private List<String> promptList;

    public String getKeyword() {
        return keyword;
    }

    public List<String> getPromptList() {
        return promptList;
    }
}
