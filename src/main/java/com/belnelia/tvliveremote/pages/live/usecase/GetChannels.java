/*
 * Looks up one Channel by group id in the channel map held by LiveManager, without any network
 * call. The result goes to the callback synchronously: success with the channel, or a bare
 * Exception when nothing is found.
 */
package com.belnelia.tvliveremote.pages.live.usecase;

import com.hivision.liveapi.bean.Channel;
import com.belnelia.UseCase;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;

import java.util.Map;

/**
 * 根据频道分组ID获取频道
 */
public class GetChannels extends UseCase<GetChannels.RequestValues, GetChannels.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The map is keyed by group id. The int from RequestValues is autoboxed to Integer for the
        // lookup, so group 3 looks up key 3.
        Map<Integer, Channel> map = LiveManager.getInstance().getChannels();
        Channel channel = null;
        if (map != null) {
            channel = map.get(requestValues.getGroupId());
        }
        if (channel != null) {
            getUseCaseCallback().onSuccess(new ResponseValue(channel));
        } else {
            // A missing map and a missing key both end here with an Exception that has no message,
            // so callers cannot tell the two cases apart.
            getUseCaseCallback().onError(new Exception());
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final int groupId;

        public RequestValues(int groupId) {
            this.groupId = groupId;
        }

        public int getGroupId() {
            return groupId;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final Channel channel;

        public ResponseValue(Channel channel) {
            this.channel = channel;
        }

        public Channel getChannel() {
            return channel;
        }
    }
}
