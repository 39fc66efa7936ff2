/*
 * Holds a single RecommendPrograms list read through getResult, which returns the field itself,
 * null until it has been filled.
 */
package com.belnelia.tvliveremote.pages.launcher.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;

import java.util.List;

/**
 * 推荐位及其节目（getRecommendBit、getRecommendBitPrograms）
 */
public class GetRecommendBitProgramsResponse extends BaseResponse {
    private List<RecommendPrograms> result;

    public List<RecommendPrograms> getResult() {
        return result;
    }
}
