/*
 * Read-only holder of one asset's details, filled by a reflection-based JSON parser since no field
 * has a setter. Every field, scores and years included, is kept as a String, and any absent field
 * stays null.
 */
package com.belnelia.tvliveremote.pages.portal.model;

import java.util.List;

/**
 * An asset's details from the DEPG server (getProgramInfo), with its episodes in subs.
 */
public class ProgramInfo {
    private String id;
    private String name;
    private String typeId;
    private String imgV;
    private String imgH;
    private String imgHBig;
    private String qrcodeImg;
    /**
     * Kept as text, so callers must parse it before any numeric use.
     */
    private String dbScore;
    private String year;
    private String assetTypes;
    private String director;
    private String leadingActor;
    private String summary;
    private String desc;
    /**
     * The episodes, each a SubProgram with its own channel code, begin and end times and play URL.
     * This is null when the answer has no subs.
     */
    private List<SubProgram> subs;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getImgV() {
        return imgV;
    }

    public String getImgH() {
        return imgH;
    }

    public String getImgHBig() {
        return imgHBig;
    }

    public String getQrcodeImg() {
        return qrcodeImg;
    }

    public String getDbScore() {
        return dbScore;
    }

    public String getYear() {
        return year;
    }

    public String getAssetTypes() {
        return assetTypes;
    }

    public String getDirector() {
        return director;
    }

    public String getLeadingActor() {
        return leadingActor;
    }

    public String getSummary() {
        return summary;
    }

    public String getDesc() {
        return desc;
    }

    public List<SubProgram> getSubs() {
        return subs;
    }
}
