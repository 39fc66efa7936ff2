package com.belnelia.tvliveremote.pages.portal.usecase;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.belnelia.BaseApplication;
import com.belnelia.UseCase;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;

/**
 * Gathers what the headers show about this box, locally: the Wi-Fi name (empty when no Wi-Fi is
 * connected), the IP address, the device model and the app version.
 */
public class GetDeviceInfo extends UseCase<GetDeviceInfo.RequestValues, GetDeviceInfo.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        DeviceInfo info = new DeviceInfo();
        info.setWifiName(getWifiName());
        info.setIpAddr(CommonUtil.getIpAddress());
        info.setDeviceName(Build.MODEL);
        info.setAppVersion(PackageUtil.getVersionName());
        getUseCaseCallback().onSuccess(new ResponseValue(info));
    }

    private static String getWifiName() {
        WifiManager wifiManager = (WifiManager) BaseApplication.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())) {
            return "";
        }
        // The system quotes a name that is valid UTF-8.
        return wifiInfo.getSSID().replace("\"", "");
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final DeviceInfo deviceInfo;

        public ResponseValue(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }
    }
}
