package com.belnelia.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.util.Base64;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.belnelia.BaseApplication;
import com.belnelia.tvliveremote.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers for files, processes, the device and the network.
 */
public class CommonUtil {

    private static final String TAG = "CommonUtil";

    public static boolean isYahaChannel() {
        return "yaha".equals(PackageUtil.getChannel());
    }

    public static boolean isXiaomiMini() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null
                && Build.MODEL.toLowerCase().contains("mini");
    }

    public static String getCurProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess() {
        Context context = BaseApplication.getContext();
        return context.getPackageName().equals(getCurProcessName(context));
    }

    /**
     * The process that the watchdog keeps alive: this one.
     */
    public static String getBackgroundProcessName() {
        return getCurProcessName(BaseApplication.getContext());
    }

    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = BaseApplication.getContext().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether an input method of this app is enabled, so that the phone may type on the TV.
     */
    public static boolean isSupportInput() {
        Context context = BaseApplication.getContext();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
                if (context.getPackageName().equals(info.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static float getDeviceDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback; "" if none.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Bytes received by the device so far.
     */
    public static long getNetDataFromDev() {
        return TrafficStats.getTotalRxBytes();
    }

    public static String getFromBase64(String text) {
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    public static String encodeByMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String inputStream2String(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void saveToFile(String dir, String name, String content) {
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * The file's text; null if it cannot be read.
     */
    public static String getFromFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return inputStream2String(in, "utf-8");
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public static void copyFileFormAsset(Context context, String assetName, String destDir) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(destDir, assetName))) {
            copy(in, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "asset " + assetName + ": " + e.getMessage());
        }
    }

    /**
     * Unpacks the zip into the folder and records the version of the player libraries it held.
     */
    public static void zipDecompressing(File zip, String destDir, String version) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String root = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
            SPUtil.putString("so_version", version);
        } catch (IOException e) {
            LogUtil.e(TAG, "unzip " + zip + ": " + e.getMessage());
        }
    }

    /**
     * The image file as a drawable; null when it is missing or unreadable.
     */
    public static Drawable getDrawableByFilePath(String dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap == null ? null
                : new BitmapDrawable(BaseApplication.getContext().getResources(), bitmap);
    }

    /**
     * The background downloaded for the app; a plain dark one until there is one.
     */
    public static Drawable getAppBackGround() {
        Drawable background = getDrawableByFilePath(Constants.Ad.AD_FILE_PATH, "com_belnelia_background.png");
        return background != null ? background
                : BaseApplication.getContext().getResources().getDrawable(R.color.app_background);
    }

    /**
     * A QR code of the content, size pixels square, with a quiet zone of margin modules, dark on
     * white, or on transparent when whiteBackground is false.
     */
    public static Bitmap loadQRCode(String content, int size, int margin, boolean whiteBackground) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            int light = whiteBackground ? Color.WHITE : Color.TRANSPARENT;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : light;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }
}
