/*
 * Static helpers that open launcher-related screens. Each one builds an explicit Intent against
 * the application context, fills extras under fixed string keys, adds FLAG_ACTIVITY_NEW_TASK and
 * starts it. The target activity must read those extras under the same key names. showPlayHistory
 * routes a history entry to one of the two detail screens based on its type.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belnelia.BaseApplication;
import com.belnelia.tvliveremote.pages.launcher.activity.TVMoreActivity;
import com.belnelia.tvliveremote.pages.launcher.activity.UserLibraryMoreActivity;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.newPages.LibraryDetailActivity;
import com.belnelia.tvliveremote.pages.portal.newPages.VideoDetailActivity;

public class LauncherUtil {

    /**
     * Every argument becomes an extra even when it is null or empty. For example,
     * CategoryMetroBitFragment passes "category", its id, the asset id, null and two empty
     * strings.
     */
    public static void showDetails(String fromType, String fromID, String assetId, String category,
                                   String channelIconUrl, String channelName) {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getContext(), VideoDetailActivity.class);
        intent.putExtra("assetId", assetId);
        intent.putExtra("fromType", fromType);
        intent.putExtra("fromID", fromID);
        intent.putExtra("category", category);
        intent.putExtra("channelIconUrl", channelIconUrl);
        intent.putExtra("channelName", channelName);
        // Needed because the start comes from the application context rather than an Activity, and
        // Android rejects such starts without a new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    public static void showMoreTV(String fromType, String icon, String id, String name) {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getContext(), TVMoreActivity.class);
        intent.putExtra("icon", icon);
        intent.putExtra("fromType", fromType);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    /**
     * Sets only assetId and category, so fromType, fromID, channelIconUrl and channelName are
     * absent from the intent. RecommendBitFragment still calls this overload.
     */
    @Deprecated
    public static void showDetails(String assetId, String category) {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getContext(), VideoDetailActivity.class);
        intent.putExtra("assetId", assetId);
        intent.putExtra("category", category);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    public static void showLibraryDetails(String fromType, LibraryVideoInfo info, String name, boolean myLibrary) {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getContext(), LibraryDetailActivity.class);
        // The entry travels as a Gson JSON string under "jsonInfo", so the detail screen must
        // parse it back into LibraryVideoInfo.
        intent.putExtra("jsonInfo", new Gson().toJson(info));
        intent.putExtra("category", name);
        intent.putExtra("fromType", fromType);
        intent.putExtra("myLibrary", myLibrary);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    public static void showMoreLibraryInfo(String deviceId, String name, boolean isSelf, boolean isHistory) {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getContext(), UserLibraryMoreActivity.class);
        intent.putExtra("isSelf", isSelf);
        intent.putExtra("isHistory", isHistory);
        intent.putExtra("name", name);
        intent.putExtra("deviceId", deviceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    /**
     * Null entries are ignored. Type 0 opens the program detail screen with fromType "history" and
     * an empty source id, and does nothing when there is no program. Any other type opens the
     * library detail screen. Both branches pass the same category label string.
     */
    public static void showPlayHistory(PlayHistoryBean infoBean) {
        if (infoBean != null) {
            if (infoBean.getType() == 0) {
                Program programBean = infoBean.getProgram();
                if (programBean != null) {
                    LauncherUtil.showDetails("history", "", programBean.getId(), "\u5386\u53f2\u8bb0\u5f55", "", "");
                }
            } else {
                String url = infoBean.getVideoInfo().getDetailApi();
                boolean isMine = false;
                // isMine stays false for a null or empty detail URL. Otherwise it is true only if
                // the presenter's shared myLibrary collection contains that exact URL.
                if (!TextUtils.isEmpty(url)) {
                    isMine = LauncherPresenter.myLibrary.contains(url);
                }
                LauncherUtil.showLibraryDetails("history", infoBean.getVideoInfo(), "\u5386\u53f2\u8bb0\u5f55", isMine);
            }
        }
    }
}
