/*
 * Mutable play-history row that holds either a programme or a library video, with type saying
 * which of the two getters to read. The setters are independent, so the caller keeps type and the
 * filled field in step.
 */
package com.belnelia.tvliveremote.pages.launcher.model.dto;

import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;

/**
 * A play-history row: a programme (type 0) or a library video (type 1).
 */
public class PlayHistoryBean {
    private int type;
    private Program program;
    private LibraryVideoInfo videoInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Program getProgram() {
        return program;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public LibraryVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(LibraryVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }
}
