/*
 * Returns the Group that LiveManager currently holds, without any network call. It reports success
 * with that group or, when none is held, an Exception with no message.
 */
package com.belnelia.tvliveremote.pages.live.usecase;

import com.hivision.liveapi.bean.Group;
import com.belnelia.UseCase;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;

/**
 * 获取频道分组数据
 */
public class GetGroups extends UseCase<GetGroups.RequestValues, GetGroups.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        Group group = LiveManager.getInstance().getGroups();
        if (group != null) {
            getUseCaseCallback().onSuccess(new ResponseValue(group));
        } else {
            // A null from LiveManager is the only failure case this method checks.
            getUseCaseCallback().onError(new Exception());
        }
    }

    public static class RequestValues implements UseCase.RequestValues {

        public RequestValues() {
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final Group group;

        public ResponseValue(Group group) {
            this.group = group;
        }

        public Group getGroup() {
            return group;
        }
    }
}
