/*
 * Stand-in for the hivision live plugin SDK (com.hivision.liveapi): hands out the plugin.
 */
package com.hivision.liveapi.plugin;

import android.content.Context;

import com.hivision.liveapi.inter.IApi;

/**
 * Gives the live plugin. The stand-in plugin reads its data from the server stand-in.
 */
public class ApiFactory {

    private ApiFactory() {
    }

    public static IApi getPluginApi(Context context) {
        return new LiveApi();
    }
}
