package com.belnelia.tvliveremote.pages.live.model.response;

import com.belnelia.base.net.http.framework.BaseResponse;
import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;

import java.util.Date;
import java.util.List;

/**
 * 频道节目单
 */
public class GetIepgChannelProgramResponse extends BaseResponse {
    private List<ProgramInfo> program;

    public List<ProgramInfo> getProgram() {
        return program;
    }

    public void setProgram(List<ProgramInfo> program) {
        this.program = program;
    }

    /**
     * The position of the programme on air now (begin inclusive, end exclusive; times are
     * "yyyy-MM-dd HH:mm:ss", so they compare as text), or 0 when none is.
     */
    public int getLiveProgramPosition() {
        if (program != null) {
            String now = SKTimeUtils.getDateSS(new Date());
            for (int i = 0; i < program.size(); i++) {
                ProgramInfo info = program.get(i);
                if (info.getBeginTime() != null && info.getEndTime() != null
                        && info.getBeginTime().compareTo(now) <= 0 && info.getEndTime().compareTo(now) > 0) {
                    return i;
                }
            }
        }
        return 0;
    }
}
