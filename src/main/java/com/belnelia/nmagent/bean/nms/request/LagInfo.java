/*
 * A plain data holder for a playback stall report: it has setters only, and
 * AssistService.reportLaginfo turns it into JSON with JsonUtil, so the field names are the keys
 * the YNM server receives. Most values are strings, but playerType, lagType and rate are numbers,
 * and an unset one stays 0 in the object instead of null. Nothing checks or converts the values,
 * so the caller must supply the units and formats the server expects.
 */
package com.belnelia.nmagent.bean.nms.request;

/**
 * A playback stall sent to the YNM server: lag length in seconds, bit rate (Kbps), player and
 * stream.
 */
public class LagInfo {

    private String appVersion;
    private String appPackage;
    private String serialNumber;
    private String mac;
    private String reportTime;
    private String moduleId;
    /**
     * Kept as a string, so the caller formats the seconds, e.g. "5".
     */
    private String lagLength;
    private String logInfo;
    private String movieName;
    private int playerType;
    private String playUrl;
    /**
     * A long, so a bit rate above Integer.MAX_VALUE Kbps still fits.
     */
    private long rate;
    private int lagType;
    private String movieProvider;
    private String appkey;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setLagLength(String lagLength) {
        this.lagLength = lagLength;
    }

    public void setLogInfo(String logInfo) {
        this.logInfo = logInfo;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public void setLagType(int lagType) {
        this.lagType = lagType;
    }

    public void setMovieProvider(String movieProvider) {
        this.movieProvider = movieProvider;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
