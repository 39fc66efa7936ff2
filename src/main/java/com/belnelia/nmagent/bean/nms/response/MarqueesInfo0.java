package com.belnelia.nmagent.bean.nms.response;

import java.util.List;

/**
 * The agent server's marquee set: its version and the marquees, each shown between two dates
 * ("yyyy-MM-dd") within daily windows ("HH:mm:ss"). An empty list means the box's set is current.
 */
public class MarqueesInfo0 {
    private int marqueeVersion;
    private List<MarqueeListBean> marqueeList;

    public int getMarqueeVersion() {
        return marqueeVersion;
    }

    public List<MarqueeListBean> getMarqueeList() {
        return marqueeList;
    }

    public static class MarqueeListBean {
        private int type;
        private String startDate;
        private String endDate;
        /** Pixels the text moves per step. */
        private float stepDistance;
        private List<ValidTimeBean> validTime;
        private List<InfoListBean> infoList;

        public int getType() {
            return type;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public float getStepDistance() {
            return stepDistance;
        }

        public List<ValidTimeBean> getValidTime() {
            return validTime;
        }

        public List<InfoListBean> getInfoList() {
            return infoList;
        }

        public static class ValidTimeBean {
            private String start;
            private String end;

            public String getStart() {
                return start;
            }

            public String getEnd() {
                return end;
            }
        }

        /** One piece of a marquee; type "font" carries a text. */
        public static class InfoListBean {
            private String type;
            private FontBean font;

            public String getType() {
                return type;
            }

            public FontBean getFont() {
                return font;
            }

            public static class FontBean {
                private String text;

                public String getText() {
                    return text;
                }
            }
        }
    }
}
