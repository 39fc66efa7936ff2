package com.belnelia.tvliveremote.pages.live.model.dto;

import java.io.Serializable;

/**
 * A channel poster. type: 1 channel icon, 2 other image (see launcher PosterImgType); shapeType:
 * "0" vertical, "1" horizontal.
 */
public class PosterInfo implements Serializable {
    private int type;           //图片类型
    private String localPath;   //图片地址
    private String shapeType;   //横竖版

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getShapeType() {
        return shapeType;
    }

    public void setShapeType(String shapeType) {
        this.shapeType = shapeType;
    }
}
