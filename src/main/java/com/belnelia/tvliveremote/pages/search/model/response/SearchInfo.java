package com.belnelia.tvliveremote.pages.search.model.response;

import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;

import java.util.List;

/**
 * The search server's assets for a chosen word (getSearchInfo).
 */
public class SearchInfo {
    private String keyword;
    private List<ProgramListInfo> result;

    public String getKeyword() {
        return keyword;
    }

    public List<ProgramListInfo> getResult() {
        return result;
    }
}
