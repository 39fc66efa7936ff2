/*
 * Integer codes that tell channel icons from other images, and string codes for vertical or
 * horizontal poster shape.
 */
package com.belnelia.tvliveremote.pages.launcher.model.dto;

public class PosterImgType {

    /** 频道类图片 */
    public static final int TYPE_CHANNEL_ICON = 1;
    /** 非频道类图片 */
    public static final int TYPE_CHANNEL_IMG = 2;
    /** 竖版 */
    public static final String SHAPE_TYPE_VERTICAL = "0";
    /** 横版 */
    public static final String SHAPE_TYPE_HORIZONTAL = "1";

}
