package com.belnelia.tvliveremote.pages.portal.model;

import java.util.List;

/**
 * The DEPG server's answer to getBannerPrograms.
 */
public class HotProgramJsonInfo {
    private List<HotProgramInfo> result;

    public List<HotProgramInfo> getResult() {
        return result;
    }
}
