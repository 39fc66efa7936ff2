/*
 * Stand-in for the hivision live plugin SDK (com.hivision.liveapi): the plugin's interface.
 */
package com.hivision.liveapi.inter;

import android.content.Context;

import com.hivision.liveapi.bean.Channel;
import com.hivision.liveapi.bean.Group;

import java.util.Map;

/**
 * The live plugin: loads the channel groups, their channels and streams, and gives the play URL of
 * a channel's stream.
 */
public interface IApi {

    void init(Context context);

    void loadData(String appKey, String appSecret, String extra, IManagerResult result);

    /**
     * The channels of each group, keyed by group id.
     */
    Map<Integer, Channel> getChannels();

    Group getGroups();

    /**
     * The URL of the channel's stream in the group, or null when the group has no such channel or
     * stream.
     */
    String getPlayUrl(int groupId, int channelId, int streamIndex, int shiftTime);

    void desInit();
}
