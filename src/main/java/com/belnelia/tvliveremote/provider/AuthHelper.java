package com.belnelia.tvliveremote.provider;

import android.content.Context;
import android.database.Cursor;

import com.belnelia.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the server addresses from the auth app's provider.
 */
public class AuthHelper {

    private static final String TAG = "AuthHelper";

    /** Key to address; empty when the provider is missing or has none. */
    public static Map<String, String> getUrlInfoMap(Context context) {
        Map<String, String> map = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(Provider.UrlColumns.CONTENT_URI,
                new String[]{Provider.UrlColumns.KEY, Provider.UrlColumns.VALUE}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return map;
    }
}
