/*
 * Fetches the hot-program list from the server whose base address is stored under depg_url, and
 * returns the list held in the parsed reply. After waiting for the address, executeUseCase issues
 * a GET with fixed query parameters through an HttpRequest on a new UseCaseHandler. The callback
 * parses the body with JsonUtil into HotProgramJsonInfo and passes its getResult() list, or any
 * error, to this use case's callback. RequestValues carries nothing, since every part of the URL
 * apart from the stored base is fixed.
 */
package com.belnelia.tvliveremote.pages.portal.usecase;

import android.text.TextUtils;

import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.portal.model.HotProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.HotProgramJsonInfo;

import java.util.List;

public class GetHotProgram extends UseCase<GetHotProgram.RequestValues, GetHotProgram.ResponseValue> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Read with "" as the default, so an unset key is treated like an empty one and triggers
        // the wait.
        String deopUrl = SPUtil.getString("depg_url","");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(deopUrl)) {
            try {
                // Sleeps 1000 ms per try. Interrupts are caught and ignored, so the wait ends only
                // once depg_url holds a non-empty value.
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }
            deopUrl = SPUtil.getString("depg_url","");
        }

        // Only the base address varies. For example, base "B" gives
        // "B/getBannerPrograms?version=2.0&columnCode=hot_list_lektv&terminalType=1".
        String url = deopUrl + "/getBannerPrograms?version=2.0&columnCode=hot_list_lektv&terminalType=1";
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, null),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                // Any exception while parsing or reading the result is printed
                                // and passed to the caller through onError.
                                try {
                                    HotProgramJsonInfo hotProgramJsonInfo = JsonUtil.getInstance().fromJson(response.toString(), HotProgramJsonInfo.class);
                                    // No ret code is checked before the list is taken. If parsing
                                    // yields null, getResult() throws a NullPointerException,
                                    // which ends in the catch below.
                                    getUseCaseCallback().onSuccess(new ResponseValue(hotProgramJsonInfo.getResult()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getUseCaseCallback().onError(e);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final List<HotProgramInfo> hotProgramInfos;

        public ResponseValue(List<HotProgramInfo> hotProgramInfos) {
            this.hotProgramInfos = hotProgramInfos;
        }

        public List<HotProgramInfo> getHotProgramInfos() {
            return hotProgramInfos;
        }
    }

    /**
     * Empty because the request needs no caller input.
     */
    public static class RequestValues implements UseCase.RequestValues {
    }
}
