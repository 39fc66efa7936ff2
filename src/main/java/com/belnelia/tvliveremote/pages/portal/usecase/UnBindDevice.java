/*
 * Removes the binding between one phone and this box on the pairing server. executeUseCase waits
 * for "mes_url", appends unBindDevice and sends a GET naming the jid from DeviceUtil and the
 * phone's user and device ids. The nested callback parses the reply into UnBindInfo and reports
 * success only when its ret is the string "0". Every other outcome, including a failed request or
 * an unreadable body, reaches the caller as an error.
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
import com.belnelia.tvliveremote.bean.portal.response.UnBindInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pairing server ("mes_url") to unbind a phone (its user and device id) from this box.
 * Succeeds only on ret "0".
 */
public class UnBindDevice extends UseCase<UnBindDevice.RequestValues, UnBindDevice.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String mesUrl = SPUtil.getString("mes_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(mesUrl)) {
            try {
                // Sleeps a second between reads, and the thread running this use case stays here
                // until a non-empty "mes_url" has been stored.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            mesUrl = SPUtil.getString("mes_url", "");
        }
        String url = Uri.parse(mesUrl).buildUpon().appendPath("unBindDevice").build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("jid", DeviceUtil.getJid());
        // userId and deviceId come from the request value unchanged, and this class does no
        // checking of them, not even for null.
        params.put("userId", requestValues.getUserId());
        params.put("deviceId", requestValues.getDeviceId());
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                UnBindInfo info;
                                try {
                                    info = JsonUtil.getInstance().fromJson(response.toString(), UnBindInfo.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    // The return stops a parse failure from reaching the ret check
                                    // and producing a second callback.
                                    return;
                                }
                                // The comparison is on text: a ret of "0" succeeds, while "1", a
                                // missing ret or even " 0" fails.
                                if (info != null && "0".equals(info.getRet())) {
                                    getUseCaseCallback().onSuccess(new ResponseValue());
                                } else {
                                    // A null reply gives the message "empty answer"; otherwise the
                                    // server's retInfo becomes the message, and that may itself be
                                    // null.
                                    getUseCaseCallback().onError(new Exception(info == null ? "empty answer" : info.getRetInfo()));
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final String userId;
        private final String deviceId;

        public RequestValues(String userId, String deviceId) {
            this.userId = userId;
            this.deviceId = deviceId;
        }

        public String getUserId() {
            return userId;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }

    /**
     * It carries no data, since success alone says the unbind was accepted.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
