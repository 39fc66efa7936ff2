/*
 * Gets a play address for a video from LiveManager, without any network call, using the group id,
 * channel id, stream index and timeshift from the given VideoInfo. The result is reported as
 * success even when LiveManager returns null.
 */
package com.belnelia.tvliveremote.pages.live.usecase;

import com.belnelia.UseCase;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoInfo;

/**
 * 获取播放地址
 */
public class GetIepgPlayUrl extends UseCase<GetIepgPlayUrl.RequestValues, GetIepgPlayUrl.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        VideoInfo videoInfo = requestValues.getRequest();
        // All four lookup values come from the caller's VideoInfo. A null VideoInfo throws here,
        // and the exception is not caught in this method.
        String url = LiveManager.getInstance().getPlayUrl(videoInfo.getGroupId(), videoInfo.getChannelId(), videoInfo.getStreamIndex(), videoInfo.getTimeshift());
        // There is no error path here; a null url is delivered through onSuccess like any other
        // value.
        getUseCaseCallback().onSuccess(new ResponseValue(url));
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final VideoInfo mRequest;

        public RequestValues(VideoInfo request) {
            mRequest = request;
        }

        public VideoInfo getRequest() {
            return mRequest;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final String mResponse;

        public ResponseValue(String response) {
            mResponse = response;
        }

        public String getResponse() {
            return mResponse;
        }
    }
}
