/*
 * Builds lists of count default-constructed programs, channels or user libraries, with no fields
 * set, for placeholder content. A count of 0 gives an empty list. A negative count gives an empty
 * list from getMockDatas, but makes the sized ArrayList constructors in the other two methods
 * throw IllegalArgumentException.
 */
package com.belnelia.tvliveremote.pages.launcher.data;

import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.portal.model.UserLibraryInfo;

import java.util.ArrayList;
import java.util.List;

public class MockDatas {

    /**
     * Only delegates to getMockDatas.
     */
    public static List<Program> getDatas(int count) {
        return getMockDatas(count);
    }

    public static List<Program> getMockDatas(int count) {
        List<Program> mItems = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            Program itemBean = new Program();

            mItems.add(itemBean);
        }
        return mItems;
    }

    public static List<ChannelInfo> getMockChannelInfo(int count) {
        List<ChannelInfo> beans = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            ChannelInfo bean = new ChannelInfo();
            beans.add(bean);
        }
        return beans;
    }

    public static List<UserLibraryInfo> getMockUserLibraryInfo(int count) {
        List<UserLibraryInfo> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            UserLibraryInfo info = new UserLibraryInfo();
            result.add(info);
        }
        return result;
    }
}
