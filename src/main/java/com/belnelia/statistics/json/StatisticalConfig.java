/*
 * Parsed config answer: a list of pramKey/pramValue string pairs. datas stays null when the answer
 * has no such list, so a reader must check it.
 */
package com.belnelia.statistics.json;

import java.util.List;

/**
 * A configuration answer of the statistics server: key/value pairs.
 */
public class StatisticalConfig {
    private List<DatasEntity> datas;

    public List<DatasEntity> getDatas() {
        return datas;
    }

    public static class DatasEntity {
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
