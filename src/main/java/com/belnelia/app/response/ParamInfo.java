package com.belnelia.app.response;

import java.util.List;

/**
 * The iEPG getPram answer: the server-address set as key/value pairs.
 */
public class ParamInfo {

    private List<ParamDataInfo> datas;

    public List<ParamDataInfo> getDatas() {
        return datas;
    }

    public static class ParamDataInfo {
        private String pramKey;
        private String pramValue;

        public String getPramKey() {
            return pramKey;
        }

        public String getPramValue() {
            return pramValue;
        }
    }
}
