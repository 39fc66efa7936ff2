/*
 * Stand-in for the hivision live plugin SDK (com.hivision.liveapi): the plugin itself. It loads its
 * channel tables from {liveapi_url}/loadData (a setting that points at the server stand-in) on its
 * own thread and answers the play URLs from them.
 */
package com.hivision.liveapi.plugin;

import android.content.Context;
import android.net.Uri;

import com.belnelia.base.util.SPUtil;
import com.google.gson.Gson;
import com.hivision.liveapi.bean.Channel;
import com.hivision.liveapi.bean.ChannelEntity;
import com.hivision.liveapi.bean.Group;
import com.hivision.liveapi.inter.IApi;
import com.hivision.liveapi.inter.IManagerResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs loadData on a new thread and calls result from that thread, not from the caller's. On
 * success it calls succeed with the request URL and then downloadOk with the number of groups. Any
 * exception, such as a non-200 status or bad JSON, reaches only failed, as e.toString(). The
 * channel map is keyed by group id, so a later table with the same id replaces an earlier one. An
 * empty answer still succeeds with zero groups. The volatile map is swapped whole, so getPlayUrl
 * sees either the old tables or the new ones. A nonzero shiftTime adds a shift query parameter to
 * the stream URL.
 */
class LiveApi implements IApi {

    /**
     * The setting that holds the plugin's server address.
     */
    static final String KEY_URL = "liveapi_url";
    private static final String DEFAULT_URL = "http://liveapi.example/liveapi";

    private volatile Map<Integer, Channel> mChannels = Collections.emptyMap();
    private volatile Group mGroup;

    /**
     * The answer of loadData.
     */
    private static class Tables {
        List<Channel> channels;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void loadData(final String appKey, final String appSecret, String extra, final IManagerResult result) {
        new Thread("liveapi-load") {
            @Override
            public void run() {
                try {
                    String url = Uri.parse(SPUtil.getString(KEY_URL, DEFAULT_URL)).buildUpon()
                            .appendPath("loadData")
                            .appendQueryParameter("appKey", appKey)
                            .appendQueryParameter("appSecret", appSecret)
                            .build().toString();
                    Tables tables = new Gson().fromJson(get(url), Tables.class);
                    Map<Integer, Channel> channels = new LinkedHashMap<>();
                    if (tables != null && tables.channels != null) {
                        for (Channel channel : tables.channels) {
                            channels.put(channel.getGroupId(), channel);
                        }
                    }
                    mChannels = channels;
                    mGroup = new Group();
                    result.succeed(url);
                    result.downloadOk(channels.size());
                } catch (Exception e) {
                    result.failed(e.toString());
                }
            }
        }.start();
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + address);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), "UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public Map<Integer, Channel> getChannels() {
        return mChannels;
    }

    @Override
    public Group getGroups() {
        return mGroup;
    }

    @Override
    public String getPlayUrl(int groupId, int channelId, int streamIndex, int shiftTime) {
        Channel channel = mChannels.get(groupId);
        if (channel == null || channel.getData() == null) {
            return null;
        }
        for (ChannelEntity entity : channel.getData()) {
            if (entity.getId() == channelId) {
                String url = entity.getStream(streamIndex);
                if (url == null || shiftTime == 0) {
                    return url;
                }
                // A time-shifted stream: the same stream, shiftTime seconds back.
                return Uri.parse(url).buildUpon()
                        .appendQueryParameter("shift", String.valueOf(shiftTime)).build().toString();
            }
        }
        return null;
    }

    @Override
    public void desInit() {
        mChannels = Collections.emptyMap();
        mGroup = null;
    }
}
