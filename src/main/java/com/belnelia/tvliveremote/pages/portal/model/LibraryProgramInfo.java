/*
 * Holds one film's detail record: descriptive text fields, a poster address, a list of
 * PlayListInfo entries and a list of RelatedArrInfo entries. Each is exposed through a plain
 * getter and setter pair, with no checks or conversion.
 */
package com.belnelia.tvliveremote.pages.portal.model;

import java.util.List;

public class LibraryProgramInfo {

    /**
     * filmName : 电影名称
     * filmStarring : 娱乐主演
     * filmType : 电影类型
     * filmDirector : 导演
     * filmArea : 影片区域
     * filmReleaseTime : 上映时间
     * filmDuration : 影片时长
     * filmDesc : 影片描述
     * filmPoster : 缩略图对应url地址
     */

    private String filmName;
    private String filmStarring;
    private String filmType;
    private String filmDirector;
    private String filmArea;
    private String filmReleaseTime;
    /**
     * Duration and release time are kept as text, so no format or unit is enforced here.
     */
    private String filmDuration;
    private String filmDesc;
    private String filmPoster;
    /**
     * Null until setPlayList is called. getPlayList returns this same list object, so a change
     * made through one caller is seen by every other holder.
     */
    private List<PlayListInfo> playList;

    /**
     * The field name keeps its capital R. Where the object is filled by name-based mapping, as
     * Gson does by default, renaming the field would change the key it is matched against.
     */
    private List<RelatedArrInfo> RelatedArr;

    public String getFilmName() {
        return filmName;
    }

    public void setFilmName(String filmName) {
        this.filmName = filmName;
    }

    public String getFilmStarring() {
        return filmStarring;
    }

    public void setFilmStarring(String filmStarring) {
        this.filmStarring = filmStarring;
    }

    public String getFilmType() {
        return filmType;
    }

    public void setFilmType(String filmType) {
        this.filmType = filmType;
    }

    public String getFilmDirector() {
        return filmDirector;
    }

    public void setFilmDirector(String filmDirector) {
        this.filmDirector = filmDirector;
    }

    public String getFilmArea() {
        return filmArea;
    }

    public void setFilmArea(String filmArea) {
        this.filmArea = filmArea;
    }

    public String getFilmReleaseTime() {
        return filmReleaseTime;
    }

    public void setFilmReleaseTime(String filmReleaseTime) {
        this.filmReleaseTime = filmReleaseTime;
    }

    public String getFilmDuration() {
        return filmDuration;
    }

    public void setFilmDuration(String filmDuration) {
        this.filmDuration = filmDuration;
    }

    public String getFilmDesc() {
        return filmDesc;
    }

    public void setFilmDesc(String filmDesc) {
        this.filmDesc = filmDesc;
    }

    public String getFilmPoster() {
        return filmPoster;
    }

    public void setFilmPoster(String filmPoster) {
        this.filmPoster = filmPoster;
    }

    public List<PlayListInfo> getPlayList() {
        return playList;
    }

    public void setPlayList(List<PlayListInfo> playList) {
        this.playList = playList;
    }

    /**
     * Returns the stored reference, which is null before setRelatedArr runs.
     */
    public List<RelatedArrInfo> getRelatedArr() {
        return RelatedArr;
    }

    public void setRelatedArr(List<RelatedArrInfo> RelatedArr) {
        this.RelatedArr = RelatedArr;
    }
}
