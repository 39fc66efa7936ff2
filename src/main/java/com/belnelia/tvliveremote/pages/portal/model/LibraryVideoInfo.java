package com.belnelia.tvliveremote.pages.portal.model;

/**
 * One film of a library (FUC library_query). It travels as Gson JSON: between screens, into the
 * play history and as the body of library_add.
 */
public class LibraryVideoInfo {
    /** Address of the film's details (a LibraryProgramInfo). */
    private String detailApi;
    private String movieId;
    private String name;
    private String poster;
    private String director;
    private String actor;
    private String desc;
    private String time;
    private String score;

    public String getDetailApi() {
        return detailApi;
    }

    public void setDetailApi(String detailApi) {
        this.detailApi = detailApi;
    }

    public String getMovieId() {
        return movieId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDesc() {
        return desc;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
