package com.belnelia.statistics.business;

/**
 * The box's area, as kept in JSON under the "area_info" setting.
 */
public class AreaInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String area_id;
        private String city_id;
        private String county_id;
        private String region_id;

        public String getArea_id() {
            return area_id;
        }

        public String getCity_id() {
            return city_id;
        }

        public String getCounty_id() {
            return county_id;
        }

        public String getRegion_id() {
            return region_id;
        }
    }
}
