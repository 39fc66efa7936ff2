/*
 * Fetches one asset in the same two stages as the poster request: wait for the stored DEPG base
 * address, then GET getAssetInfo with the asset id through a nested HttpRequest. Unlike the poster
 * answer, the parsed body is checked, so onSuccess always carries an AssetInfoJson whose
 * getAssetInfo() is non-null.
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
import com.belnelia.tvliveremote.bean.portal.response.AssetInfoJson;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one asset's details from the DEPG server ("depg_url" getAssetInfo).
 */
public class GetAssetInfo extends UseCase<GetAssetInfo.RequestValues, GetAssetInfo.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Rechecks once a second until the address is non-empty, blocking the running thread. An
        // interrupt is swallowed and the wait goes on.
        String depgUrl = SPUtil.getString("depg_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(depgUrl)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            depgUrl = SPUtil.getString("depg_url", "");
        }
        // For a stored base ending in /depg, this gives …/depg/getAssetInfo.
        String url = Uri.parse(depgUrl).buildUpon().appendPath("getAssetInfo").build().toString();
        Map<String, String> params = new HashMap<>();
        params.put("version", "2.0");
        // The id travels as a parameter next to the fixed version and terminal type.
        params.put("assetId", requestValues.getAssetId());
        params.put("terminalType", "1");
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                AssetInfoJson json;
                                try {
                                    json = JsonUtil.getInstance().fromJson(response.toString(), AssetInfoJson.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    return;
                                }
                                // Two cases give the same error: a null parse result and a body
                                // without asset info. The message names the requested id, for
                                // example "no asset 42" for id 42.
                                if (json == null || json.getAssetInfo() == null) {
                                    // requestValues can be read inside this callback because it is
                                    // an effectively final parameter of executeUseCase.
                                    getUseCaseCallback().onError(new Exception("no asset " + requestValues.getAssetId()));
                                } else {
                                    getUseCaseCallback().onSuccess(new ResponseValue(json));
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    /**
     * Immutable. The id is used both as the request parameter and in the error message.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private final String assetId;

        public RequestValues(String assetId) {
            this.assetId = assetId;
        }

        public String getAssetId() {
            return assetId;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final AssetInfoJson assetInfoJson;

        public ResponseValue(AssetInfoJson assetInfoJson) {
            this.assetInfoJson = assetInfoJson;
        }

        public AssetInfoJson getAssetInfoJson() {
            return assetInfoJson;
        }
    }
}
