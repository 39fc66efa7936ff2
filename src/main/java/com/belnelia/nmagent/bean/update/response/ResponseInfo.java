package com.belnelia.nmagent.bean.update.response;

import java.io.Serializable;
import java.util.List;

/**
 * The update server's answer to versionupdate: ret "0" and the newer versions on offer.
 */
public class ResponseInfo {

    private String ret;
    private List<UpdateinfoBean> updateinfo;

    public String getRet() {
        return ret;
    }

    public List<UpdateinfoBean> getUpdateinfo() {
        return updateinfo;
    }

    /**
     * One version on offer: its file, version, release name, notes and type (4: optional, the
     * user may decline; any other: forced).
     */
    public static class UpdateinfoBean implements Serializable {
        private String updateurl;
        private String updateversion;
        private String rcode;
        private String updatedetail;
        private int updatetype;

        public String getUpdateurl() {
            return updateurl;
        }

        public String getUpdateversion() {
            return updateversion;
        }

        public String getRcode() {
            return rcode;
        }

        public String getUpdatedetail() {
            return updatedetail;
        }

        public int getUpdatetype() {
            return updatetype;
        }
    }
}
