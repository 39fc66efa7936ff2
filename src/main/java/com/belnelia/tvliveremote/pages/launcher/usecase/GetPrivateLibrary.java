/*
 * Fetches one page of a device's private library from the library_query endpoint of the service
 * stored under fuc_url. executeUseCase builds a GetPrivateLibrayRequest from the saved area_info
 * JSON when it is present and parses. It then adds the caller's page, page size and device id.
 * request turns this into a GET with the request's parameter map and runs it through a nested
 * HttpRequest use case. The JSON reply becomes a GetPrivateLibrayResponse inside ResponseValue,
 * and errors are forwarded unchanged.
 */
package com.belnelia.tvliveremote.pages.launcher.usecase;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belnelia.UseCase;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.bean.nms.request.AreaInfo;
import com.belnelia.tvliveremote.pages.launcher.model.request.GetPrivateLibrayRequest;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetPrivateLibrayResponse;

/**
 * 获取私人文库数据
 */

public class GetPrivateLibrary extends UseCase<GetPrivateLibrary.RequestValues,GetPrivateLibrary.ResponseValue> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        GetPrivateLibrayRequest info=new GetPrivateLibrayRequest();
        // An empty default skips the area ids entirely, so without a saved area the query carries
        // only paging and the device id.
        String areaString = SPUtil.getString("area_info", "");
        if (!TextUtils.isEmpty(areaString)) {
            // Any failure while reading the area, such as malformed JSON or a missing data
            // section, is caught and ignored. Ids set before the failure stay set, and the request
            // still goes out.
            try {
                AreaInfo areaInfo = new Gson().fromJson(areaString, AreaInfo.class);
                info.setAreaId(areaInfo.getData().getArea_id());
                info.setCityId(areaInfo.getData().getCity_id());
                info.setCountyId(areaInfo.getData().getCounty_id());
                info.setRegionId(areaInfo.getData().getRegion_id());
            } catch (Exception e) {
            }
        }
        info.setPage(requestValues.getPage());
        info.setPageSize(requestValues.getPageSiez());
        // The device id is copied as given; it stays empty when the caller never set it.
        info.setDeviceId(requestValues.getDeviceId());
        request(info);
    }

    private void request(GetPrivateLibrayRequest info) {
        String url = SPUtil.getString("fuc_url", "http://fuc.service.example:9898/fuc");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // library_query becomes one more encoded path segment after the base path.
        builder.appendPath("library_query");
        url = builder.build().toString();
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance())
                .execute(new HttpRequest(),
                        new HttpRequest.RequestValues(HttpMethod.GET, url, info.getParamsMap()),
                        new UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                            @Override
                            public void onSuccess(HttpRequest.ResponseValue response) {
                                // If the body does not parse, the exception is printed and
                                // forwarded to the caller through onError.
                                GetPrivateLibrayResponse programTypeResponse;
                                try {
                                    programTypeResponse = JsonUtil.getInstance()
                                            .fromJson(response.toString(), GetPrivateLibrayResponse.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    getUseCaseCallback().onError(e);
                                    // Returning keeps a failed parse from also reaching onSuccess,
                                    // and the caller's onSuccess runs outside the try.
                                    return;
                                }
                                getUseCaseCallback().onSuccess(new ResponseValue(programTypeResponse));
                            }

                            @Override
                            public void onError(Exception e) {
                                getUseCaseCallback().onError(e);
                            }
                        });
    }


    public static class RequestValues implements UseCase.RequestValues {
        /**
         * The defaults give page 1 with 30 entries per page; neither value is range-checked here.
         */
        private int page=1;//第几页
        private int pageSiez=30;//多少条
        /**
         * Empty rather than null by default, so the request always has a device id value to send.
         */
        private String deviceId="";

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPageSiez() {
            return pageSiez;
        }

        public void setPageSiez(int pageSiez) {
            this.pageSiez = pageSiez;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }


    public static class ResponseValue implements UseCase.ResponseValue {
        private final GetPrivateLibrayResponse response;

        public ResponseValue(GetPrivateLibrayResponse response) {
            this.response = response;
        }

        public GetPrivateLibrayResponse getResponse() {
            return response;
        }
    }
}
