/*
 * Stand-in for the hivision live plugin SDK (com.hivision.liveapi): the channels of one group.
 */
package com.hivision.liveapi.bean;

import java.util.List;

/**
 * The channels of one group.
 */
public class Channel {

    private int groupId;
    private List<ChannelEntity> data;

    public int getGroupId() {
        return groupId;
    }

    public List<ChannelEntity> getData() {
        return data;
    }
}
