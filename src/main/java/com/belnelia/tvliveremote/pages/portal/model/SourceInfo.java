package com.belnelia.tvliveremote.pages.portal.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a library film: its play address and its label. Parcelable, as the episode list
 * goes to the player in an intent.
 */
public class SourceInfo implements Parcelable {
    private String href;
    private String desc;

    public String getHref() {
        return href;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(href);
        dest.writeString(desc);
    }

    public static final Creator<SourceInfo> CREATOR = new Creator<SourceInfo>() {
        @Override
        public SourceInfo createFromParcel(Parcel in) {
            SourceInfo info = new SourceInfo();
            info.href = in.readString();
            info.desc = in.readString();
            return info;
        }

        @Override
        public SourceInfo[] newArray(int size) {
            return new SourceInfo[size];
        }
    };
}
