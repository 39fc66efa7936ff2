/*
 * Packs the area code, the recommendation slot ID and the paging values into the parameters of a
 * recommended-programme page query. Setters only store values. getParamsMap reads them into a new
 * TreeMap, whose keys sort alphabetically as cityCode, curPage, pageSize, recommendBitId,
 * terminalType, whatever the insertion order.
 */
package com.belnelia.tvliveremote.pages.launcher.model.request;

import com.belnelia.base.net.http.framework.BaseRequest;

import java.util.Map;
import java.util.TreeMap;

/**
 * 分页获取一个推荐位的节目
 */
public class GetRecommendBitProgramsRequest extends BaseRequest {
    /** 区域码 */
    private String cityCode = "";
    /** 推荐位ID */
    private String recommendBitId = "";
    /** 第几页 */
    private int curPage;
    /** 每页条数 */
    private int pageSize;

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setRecommendBitId(String recommendBitId) {
        this.recommendBitId = recommendBitId;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public Map<String, String> getParamsMap() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("cityCode", cityCode);
        params.put("recommendBitId", recommendBitId);
        // Paging uses the key curPage here, not page as in the library queries; if never set it is
        // sent as "0".
        params.put("curPage", curPage + "");
        params.put("pageSize", pageSize + "");
        params.put("terminalType", terminalType);
        return params;
    }
}
