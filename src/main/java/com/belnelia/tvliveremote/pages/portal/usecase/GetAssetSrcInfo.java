/*
 * Looks up, for one resource code, the app server's answer naming the apps that play it.
 * executeUseCase first waits for the "app_url" preference, builds the getAssetSrcInfo address from
 * it, and sends a GET with the code as the only parameter through a background UseCaseHandler. The
 * nested callback parses the body into AssetSrcInfoJson and forwards either that object or an
 * error to this use case's own callback, so the caller hears back only once the HTTP request has
 * finished.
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
import com.belnelia.tvliveremote.bean.portal.response.AssetSrcInfoJson;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the app server ("app_url" getAssetSrcInfo) which apps play a resource, with their download
 * addresses.
 */
public class GetAssetSrcInfo extends UseCase<GetAssetSrcInfo.RequestValues, GetAssetSrcInfo.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The empty default makes the loop below treat a missing key the same as a blank one.
        String appUrl = SPUtil.getString("app_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(appUrl)) {
            // Polls once a second, and the thread running this use case stays here until other
            // code stores a non-empty "app_url", with no limit on the wait.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            appUrl = SPUtil.getString("app_url", "");
        }
        // appendPath adds one encoded path segment, so a stored base whose path is /app yields
        // /app/getAssetSrcInfo while its scheme, host and query are kept.
        String url = Uri.parse(appUrl).buildUpon().appendPath("getAssetSrcInfo").build().toString();
        Map<String, String> params = new HashMap<>();
        // The int code goes out as its decimal text, so 1234 becomes "1234".
        params.put("resourceCode", String.valueOf(requestValues.getResourceCode()));
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                AssetSrcInfoJson json;
                                try {
                                    json = JsonUtil.getInstance().fromJson(response.toString(), AssetSrcInfoJson.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    // Returning here reports a parse failure once and skips the
                                    // success branch; json would otherwise be unassigned.
                                    return;
                                }
                                // A parse that yields null becomes an error, so onSuccess always
                                // carries a non-null AssetSrcInfoJson.
                                if (json == null) {
                                    getUseCaseCallback().onError(new Exception("empty answer"));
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

    public static class RequestValues implements UseCase.RequestValues {
        private final int resourceCode;

        public RequestValues(int resourceCode) {
            this.resourceCode = resourceCode;
        }

        public int getResourceCode() {
            return resourceCode;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final AssetSrcInfoJson assetSrcInfoJson;

        public ResponseValue(AssetSrcInfoJson assetSrcInfoJson) {
            this.assetSrcInfoJson = assetSrcInfoJson;
        }

        public AssetSrcInfoJson getAssetSrcInfoJson() {
            return assetSrcInfoJson;
        }
    }
}
