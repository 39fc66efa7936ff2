/*
 * Static entry points that reach the play history provider through the application context. A
 * PlayHistoryBean is unwrapped to its stored object by its type: the channel type gives its
 * Program, and any other type gives its video info. Plain objects go straight to the provider's
 * check-then-write path, and reads return one page of history.
 */
package com.belnelia.tvliveremote.pages.launcher.provider;

import com.belnelia.BaseApplication;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;

import java.util.List;

public class PlayHistoryManager {

    private static final String TAG = "PlayHistoryManager";

    public static void delete(PlayHistoryBean historyBean){
        if(historyBean!=null)
            PlayHistoryProvider.getInstance(BaseApplication.getContext()).delete(getObjectByType(historyBean));
    }

    public static void addOrUpdate(Object object){
        if(object!=null)
            PlayHistoryProvider.getInstance(BaseApplication.getContext()).addOrInsert(object);
    }

    private static void addOrUpdate(PlayHistoryBean historyBean){
        if(historyBean!=null){
            Object object=getObjectByType(historyBean);
            // exitData runs on the calling thread here; only the update or insert that follows is
            // posted to the background thread.
            boolean isExits=PlayHistoryProvider.getInstance(BaseApplication.getContext()).exitData(object);
            if(isExits)
                PlayHistoryProvider.getInstance(BaseApplication.getContext()).update(object);
            else
                PlayHistoryProvider.getInstance(BaseApplication.getContext()).insert(object);
        }
    }

    /**
     * index is a 1-based page number, and each page holds PlayHistoryProvider.OFFSET entries.
     */
    public static List<PlayHistoryBean> getCacheHistory(int index){
        return PlayHistoryProvider.getInstance(BaseApplication.getContext()).qurrey(index);
    }

    private static Object getObjectByType(PlayHistoryBean historyBean){
        Object object=null;
        if(historyBean!=null){
            if(historyBean.getType()==PlayHistoryProvider.TYPE_CHANNEL)
                object=historyBean.getProgram();
            else
                object=historyBean.getVideoInfo();
        }
        return object;
    }

    public static void deleteOldData(){
        PlayHistoryProvider.getInstance(BaseApplication.getContext()).checkAndDelte();
    }

}
