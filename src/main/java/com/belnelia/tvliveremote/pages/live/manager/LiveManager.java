/*
 * Wraps a live-TV plugin API as one lazily created instance, whose constructor gets the API from
 * ApiFactory and initialises it with the application context. loadChannelData starts a load whose
 * downloadOk callback marks the data ready, walks every channel entity group by group to fill two
 * lookups (channel id to group id, channel id to stream count), picks the default channel id by
 * name, and then notifies the listener. Until that callback has run, the getters for groups,
 * channels and play URLs return null, and the id lookups return 0 for channels they have not seen.
 * desInit releases the plugin.
 */
package com.belnelia.tvliveremote.pages.live.manager;

import android.os.Looper;

import com.hivision.liveapi.bean.Channel;
import com.hivision.liveapi.bean.ChannelEntity;
import com.hivision.liveapi.bean.Group;
import com.hivision.liveapi.inter.IApi;
import com.hivision.liveapi.inter.IManagerResult;
import com.hivision.liveapi.plugin.ApiFactory;
import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveManager {
    private static final String TAG = "LiveManager";
    /**
     * Compared with each entity name during a load using case-sensitive equals; a match replaces
     * defaultChannelId.
     */
    private final String DEFAULT_CHANNEL = "CCTV-1";//默认显示频道
    private IApi mLiveApi;
    private static LiveManager mLiveManager;
    private Map<Integer, Integer> channelGroup = new HashMap<>();//频道对应的分组ID
    private Map<Integer, Integer> channelStream = new HashMap<>();//频道流数量
    /**
     * Returned by getDefaultChannelId before any load completes, or when no loaded entity has the
     * name DEFAULT_CHANNEL.
     */
    private int defaultChannelId = 1302;
    /**
     * Each load resets this to false, and only downloadOk sets it to true; it gates getGroups,
     * getChannels and getPlayUrl.
     */
    private boolean loadChannelOk = false;

    private LiveManager() {
        mLiveApi = ApiFactory.getPluginApi(BaseApplication.getContext());
        mLiveApi.init(BaseApplication.getContext());
    }

    /**
     * The method is synchronized so that concurrent first calls build one instance, which means
     * the plugin init runs once.
     */
    public static synchronized LiveManager getInstance() {
        if (mLiveManager == null) {
            mLiveManager = new LiveManager();
        }
        return mLiveManager;
    }

    /**
     * 预加载下直播频道数据
     */
    public void loadChannelData(final IChannelDataListener listener) {
        // A Looper is prepared only when the calling thread has none, because Looper.prepare
        // throws if a thread calls it a second time.
        final Looper looper = Looper.myLooper();
        if (looper == null) {
            Looper.prepare();
        }
        // The flag is cleared before the request, so the null-returning getters report nothing
        // while a new load is in flight.
        loadChannelOk = false;
        mLiveApi.loadData("YOUR_APP_KEY", "YOUR_APP_SECRET", "", new IManagerResult() {

            // This callback is left empty, and the maps are filled and success reported only in
            // downloadOk.
            @Override
            public void succeed(Object loadResult) {
            }

            @Override
            public void failed(Object result) {
                // On failure loadChannelOk stays false, so the gated getters keep returning null.
                LogUtil.d(TAG, " load data failed");
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void downloadOk(Object object) {
                LogUtil.d(TAG, " load data downloadOk");
                // The flag is set before the maps are filled, so a reader on another thread can
                // see it while the lookups are still incomplete.
                loadChannelOk = true;
                Map<Integer, Channel> channelMap = mLiveApi.getChannels();
                // Each map key is taken as the group id of its entities. For example, key 3
                // holding entities 10 (2 streams) and 11 (1 stream) adds 10→3 and 11→3 to
                // channelGroup and 10→2 and 11→1 to channelStream; a later entry with the same id
                // overwrites an earlier one.
                for (Map.Entry<Integer, Channel> entry : channelMap.entrySet()) {
                    int gid = entry.getKey();
                    Channel channel = entry.getValue();
                    if (channel != null) {
                        List<ChannelEntity> channelEntity = channel.getData();
                        if (channelEntity != null && channelEntity.size() > 0) {
                            for (int i = 0; i < channelEntity.size(); i++) {
                                String name = channelEntity.get(i).getName();
                                // If several entities carry the default name, the one visited last
                                // decides the default id.
                                if (DEFAULT_CHANNEL.equals(name)) {
                                    //根据名称获取默认频道的 ID
                                    defaultChannelId = channelEntity.get(i).getId();
                                }
                                channelGroup.put(channelEntity.get(i).getId(), gid);
                                channelStream.put(channelEntity.get(i).getId(), channelEntity.get(i).getStreamSize());
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onSuccess();
                }

            }
        });
    }

    public interface IChannelDataListener {
        public void onSuccess();

        public void onFailed();
    }

    public boolean isChannelOk() {
        return loadChannelOk;
    }

    /**
     * 获取频道分组 ID
     *
     * @param channelId 频道 ID
     */
    public int getGroupIdByChannelId(int channelId) {
        // If the id is not in the map, the result stays 0; this also covers every id before the
        // first successful load.
        int groupId = 0;
        if (channelGroup.containsKey(channelId)) {
            groupId = channelGroup.get(channelId);
            LogUtil.d(TAG, " channel[" + channelId + "] groupId : " + groupId);
        }

        return groupId;
    }

    /**
     * 获取频道流数量
     *
     * @param channelId 频道 ID
     */
    public int getStreamSizeByChannelId(int channelId) {
        // An unknown channel, or a lookup before any load has finished, yields a count of 0.
        int streamSize = 0;
        if (channelStream.containsKey(channelId)) {
            streamSize = channelStream.get(channelId);
            LogUtil.d(TAG, " channel[" + channelId + "] streamSize : " + streamSize);
        }

        return streamSize;
    }

    /**
     * 获取当前的频道分组
     */
    public Group getGroups() {
        return isChannelOk() ? mLiveApi.getGroups() : null;
    }

    /**
     * 获取当前的频道对象
     */
    public Map<Integer, Channel> getChannels() {
        return isChannelOk() ? mLiveApi.getChannels() : null;
    }

    /**
     * 获取直播播放的URL
     *
     * @param groupId     频道组ID
     * @param channelId   频道id
     * @param streamIndex 流索引
     * @param shiftTime   直播时移时间
     * @return URL
     */
    public String getPlayUrl(int groupId, int channelId, int streamIndex,
                             int shiftTime) {
        LogUtil.d(TAG, " get play url groupId : " + groupId + "; channelId : " + channelId + "; streamIndex : " + streamIndex
                + "; shiftTime : " + shiftTime);
        // The arguments are logged even when the result is null because loading has not finished.
        return isChannelOk() ? mLiveApi.getPlayUrl(groupId, channelId, streamIndex, shiftTime) : null;
    }

    /**
     * 不使用 播放插件释放内存
     */
    public void desInit() {
        mLiveApi.desInit();
    }

    /**
     * 获取默认的频道 ID
     */
    public int getDefaultChannelId(){
        return defaultChannelId;
    }
}
