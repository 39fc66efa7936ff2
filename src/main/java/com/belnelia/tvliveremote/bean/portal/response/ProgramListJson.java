package com.belnelia.tvliveremote.bean.portal.response;

import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;

import java.util.List;

/**
 * The DEPG server's answer to getProgramList: the assets related to one asset.
 */
public class ProgramListJson {
    private List<ProgramListInfo> result;

    public List<ProgramListInfo> getResult() {
        return result;
    }
}
