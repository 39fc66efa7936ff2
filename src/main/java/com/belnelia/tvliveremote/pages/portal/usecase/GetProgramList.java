/*
 * Loads the list of assets related to a given asset id from the DEPG server. Once "depg_url" is
 * available, executeUseCase appends getProgramList and sends a GET with the id plus two fixed
 * parameters. The reply is parsed into ProgramListJson, and only its result list is handed to this
 * use case's callback. Errors from the request or the parser go to onError, while an empty reply
 * still counts as success.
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
import com.belnelia.tvliveremote.bean.portal.response.ProgramListJson;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the assets related to one asset from the DEPG server ("depg_url" getProgramList).
 */
public class GetProgramList extends UseCase<GetProgramList.RequestValues, GetProgramList.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String depgUrl = SPUtil.getString("depg_url", "");
        // wait until the server address has been stored
        while (TextUtils.isEmpty(depgUrl)) {
            try {
                // Retries every second until a non-empty "depg_url" has been stored, and meanwhile
                // the thread running this use case is held.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            depgUrl = SPUtil.getString("depg_url", "");
        }
        String url = Uri.parse(depgUrl).buildUpon().appendPath("getProgramList").build().toString();
        Map<String, String> params = new HashMap<>();
        // version and terminalType are constant strings, the same on every call, and only id
        // changes with the request.
        params.put("version", "2.0");
        // The id is put in as given, so a null id is passed straight into the request parameters.
        params.put("id", requestValues.getId());
        params.put("terminalType", "1");
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, params),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                ProgramListJson json;
                                try {
                                    json = JsonUtil.getInstance().fromJson(response.toString(), ProgramListJson.class);
                                } catch (Exception e) {
                                    getUseCaseCallback().onError(e);
                                    // The return keeps a failed parse from also being reported as
                                    // a success.
                                    return;
                                }
                                // A null parse result, or a ProgramListJson whose result is null,
                                // yields a success with a null list, so getProgramList() may
                                // return null.
                                getUseCaseCallback().onSuccess(new ResponseValue(json == null ? null : json.getResult()));
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final String id;

        public RequestValues(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final List<ProgramListInfo> programList;

        public ResponseValue(List<ProgramListInfo> programList) {
            this.programList = programList;
        }

        public List<ProgramListInfo> getProgramList() {
            return programList;
        }
    }
}
