/*
 * Fetches the list of phones bound to this box from the pairing server. executeUseCase blocks
 * until the "mes_url" preference is set, appends getBindedDevices to it and sends a GET whose only
 * parameter is the jid from DeviceUtil, so the request value carries nothing. The HTTP result is
 * parsed into DeviceListInfo inside the nested callback and passed on to this use case's callback.
 * That callback therefore fires only after the request completes, with either a non-null list
 * object or an error.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import android.net.Uri;
import android.text.TextUtils;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.tvliveremote.bean.portal.response.DeviceListInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pairing server ("mes_url") which phones are bound to this box.
 */
public class GetBindedDeviceList extends UseCase<GetBindedDeviceList.RequestValues, GetBindedDeviceList.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String mesUrl = SPUtil.getString("mes_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(mesUrl)) {
            // Checks again every second, and until another part of the app stores a non-empty
            // "mes_url" the thread running this use case does nothing else.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            mesUrl = SPUtil.getString("mes_url", "");
        }
        // A base path of /mes becomes /mes/getBindedDevices, because appendPath encodes the
        // segment and keeps the rest of the stored address.
        String url = Uri.parse(mesUrl).buildUpon().appendPath("getBindedDevices").build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("jid", DeviceUtil.getJid());
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                DeviceListInfo info;
                                try {
                                    info = JsonUtil.getInstance().fromJson(response.toString(), DeviceListInfo.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    // Stops after reporting the parse failure, so this path gives
                                    // the callback a single outcome.
                                    return;
                                }
                                // A null parse result is turned into an error, so a success never
                                // carries a null DeviceListInfo.
                                if (info == null) {
                                    getUseCaseCallback().onError(new Exception("empty answer"));
                                } else {
                                    getUseCaseCallback().onSuccess(new ResponseValue(info));
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final DeviceListInfo deviceListInfo;

        public ResponseValue(DeviceListInfo deviceListInfo) {
            this.deviceListInfo = deviceListInfo;
        }

        public DeviceListInfo getDeviceListInfo() {
            return deviceListInfo;
        }
    }
}
