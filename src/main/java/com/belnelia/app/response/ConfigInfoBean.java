package com.belnelia.app.response;

import java.util.List;

/**
 * The server-address set as an auth file holds it: {datas:{paramInfoList:[{pramKey, pramValue}]}}.
 */
public class ConfigInfoBean {

    private DatasEntity datas;

    public DatasEntity getDatas() {
        return datas;
    }

    public static class DatasEntity {
        private List<ParamInfoListEntity> paramInfoList;

        public List<ParamInfoListEntity> getParamInfoList() {
            return paramInfoList;
        }

        public static class ParamInfoListEntity {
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
}
