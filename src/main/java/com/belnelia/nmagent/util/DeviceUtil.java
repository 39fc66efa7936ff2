package com.belnelia.nmagent.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The box's identity as the agent reports it.
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * The serial number; where the system gives none, the MAC address, else the Android id.
     */
    @SuppressLint("HardwareIds")
    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        String serial = Build.SERIAL;
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
            serial = getMac();
        }
        if (TextUtils.isEmpty(serial)) {
            serial = Settings.Secure.getString(BaseApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return serial;
    }

    /** The XMPP id of the box, serial@domain; the servers know the box by it. */
    public static String getJid() {
        return getSerialNumber() + "@" + SPUtil.getString("xmpp_domain", "belnelia");
    }

    /**
     * The MAC address of the first network interface that has one, as 12 upper-case hex digits;
     * "" if none.
     */
    public static String getMac() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length != 6 || networkInterface.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    sb.append(String.format(Locale.US, "%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return "";
    }

    /** The report time, yyyyMMddHHmmss. */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** The box model the agent servers group reports by. */
    public static String getModuleId() {
        return Build.MODEL;
    }
}
