/*
 * Stand-in for the hivision live plugin SDK (com.hivision.liveapi): one channel of a group.
 */
package com.hivision.liveapi.bean;

import java.util.List;

/**
 * A channel as the plugin loads it: id, name and its stream URLs.
 */
public class ChannelEntity {

    private int id;
    private String name;
    private List<String> streams;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStreamSize() {
        return streams == null ? 0 : streams.size();
    }

    /**
     * The URL of stream index, or null when the channel has no such stream.
     */
    public String getStream(int index) {
        return streams == null || index < 0 || index >= streams.size() ? null : streams.get(index);
    }
}
