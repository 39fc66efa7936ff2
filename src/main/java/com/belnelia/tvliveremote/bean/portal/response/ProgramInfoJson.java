/*
 * Gson-shaped holder for the getProgramInfo answer: the status code ret, its message retInfo and
 * the program itself in result, all read through getters.
 */
package com.belnelia.tvliveremote.bean.portal.response;

import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;

/**
 * The DEPG server's answer to getProgramInfo; ret "0" means found.
 */
public class ProgramInfoJson {
    private String ret;
    private String retInfo;
    private ProgramInfo result;

    public String getRet() {
        return ret;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public ProgramInfo getResult() {
        return result;
    }
}
