/*
 * Requests this box's link code from the pairing server. executeUseCase waits for "mes_url",
 * builds the getLinkCode address and issues a GET carrying the jid from DeviceUtil. The nested
 * HTTP callback parses the body into LinkCodeInfo and relays the outcome to this use case's own
 * callback once the request has finished. This class does not store the code it receives.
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
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the pairing server ("mes_url") for this box's link code: the code a phone types (or scans
 * in the QR) to bind to the box, and how long it stays valid. An answer without a code is an error,
 * so a success always carries one.
 */
public class GetLinkcode extends UseCase<GetLinkcode.RequestValues, GetLinkcode.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String mesUrl = SPUtil.getString("mes_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(mesUrl)) {
            // Waits in one-second steps, blocking the thread running the use case, until a
            // non-empty "mes_url" has been saved.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            mesUrl = SPUtil.getString("mes_url", "");
        }
        // With a stored base path of /mes, the request goes to /mes/getLinkCode.
        String url = Uri.parse(mesUrl).buildUpon().appendPath("getLinkCode").build().toString();
        Map<String, String> params = new HashMap<>();
        // Only the jid is sent, and the request value carries no input.
        params.put("jid", DeviceUtil.getJid());
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                LinkCodeInfo info;
                                try {
                                    info = JsonUtil.getInstance().fromJson(response.toString(), LinkCodeInfo.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    // The return keeps a parse failure from also reaching the code
                                    // check below.
                                    return;
                                }
                                // Both a null parse result and an object whose verify code is null
                                // or "" fail. The message embeds the raw response text so the
                                // server's actual answer shows up in the error.
                                if (info == null || TextUtils.isEmpty(info.getVerifyCode())) {
                                    getUseCaseCallback().onError(new Exception("no link code: " + response));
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
        private final LinkCodeInfo linkCodeInfo;

        public ResponseValue(LinkCodeInfo linkCodeInfo) {
            this.linkCodeInfo = linkCodeInfo;
        }

        public LinkCodeInfo getLinkCodeInfo() {
            return linkCodeInfo;
        }
    }
}
