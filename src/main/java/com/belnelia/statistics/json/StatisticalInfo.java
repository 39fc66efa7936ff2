package com.belnelia.statistics.json;

import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One report to the statistics server: the box's header and a list of events.
 */
public class StatisticalInfo {
    private Header header;
    private List<EventInfo> event;

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setEvent(List<EventInfo> event) {
        this.event = event;
    }

    /**
     * Who reports: terminal type, device id and serial, OS and app version, channel, model.
     */
    public static class Header {
        private String terminalType;
        private String dev_id;
        private String dev_sn;
        private String os_ver;
        private String app_ver;
        private String channel;
        private String model;

        public void setTerminalType(String terminalType) {
            this.terminalType = terminalType;
        }

        public void setDev_id(String dev_id) {
            this.dev_id = dev_id;
        }

        public void setDev_sn(String dev_sn) {
            this.dev_sn = dev_sn;
        }

        public void setOs_ver(String os_ver) {
            this.os_ver = os_ver;
        }

        public void setApp_ver(String app_ver) {
            this.app_ver = app_ver;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setModel(String model) {
            this.model = model;
        }
    }

    /**
     * One event: a unique id (the key in statistics.db), its tag, time and content. Ids sort in
     * the order the events were made, so the table's key order is their age.
     */
    public static class EventInfo<T> {
        private static final AtomicInteger sSequence = new AtomicInteger();

        private String id = String.format(Locale.US, "%013d-%05d-%s", System.currentTimeMillis(),
                sSequence.incrementAndGet() % 100000, UUID.randomUUID().toString().substring(0, 8));
        private String tag;
        private String time;
        private T content;

        public String getId() {
            return id;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public T getContent() {
            return content;
        }

        public void setContent(T content) {
            this.content = content;
        }

        /** The event as JSON, the form it is stored in. */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
