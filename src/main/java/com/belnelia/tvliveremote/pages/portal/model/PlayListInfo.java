package com.belnelia.tvliveremote.pages.portal.model;

import java.util.List;

/**
 * The episodes of a library film from one source site. Gson fills the list as an ArrayList.
 */
public class PlayListInfo {
    private String source;
    private List<SourceInfo> list;

    public String getSource() {
        return source;
    }

    public List<SourceInfo> getList() {
        return list;
    }
}
