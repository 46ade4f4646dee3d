package com.belteza.timelock.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

@SuppressLint("DefaultLocale")
public class DeviceIdUtils {
    /**
     * 返回设备指纹信息
     */
    private static String buildDeviceFingerprint() {
        StringBuilder s = new StringBuilder();
        String m = Build.BOARD; // The name of the underlying board, like
        // "goldfish".
        int length = m.length();
        s.append((length % 10));
        m = Build.BRAND; // The consumer-visible brand with which the product/hardware will be
        // associated, if any.
        length = m.length();
        s.append((length % 10));
        m = Build.CPU_ABI; // The name of the instruction set (CPU type + ABI convention) of native
        // code.
        length = m.length();
        s.append((length % 10));
        m = Build.DEVICE; // The name of the industrial design.
        length = m.length();
        s.append((length % 10));
        m = Build.DISPLAY; // A build ID string meant for displaying to the user
        length = m.length();
        s.append((length % 10));
        m = Build.HOST; // The host that built the image
        length = m.length();
        s.append((length % 10));
        m = Build.ID; // Either a changelist number, or a label like "M4-rc20".
        length = m.length();
        s.append((length % 10));
        m = Build.MANUFACTURER; // The manufacturer of the product/hardware.
        length = m.length();
        s.append((length % 10));
        m = Build.MODEL; // The end-user-visible name for the end product.
        length = m.length();
        s.append((length % 10));
        m = Build.PRODUCT; // The name of the overall product.
        length = m.length();
        s.append((length % 10));
        m = Build.TAGS; // Comma-separated tags describing the build,
        length = m.length();
        s.append((length % 10));
        m = Build.TYPE; // "build.type" property, like {@code "eng"}
        length = m.length();
        s.append((length % 10));
        m = Build.USER; // The user (or the name of the computer)
        length = m.length();
        s.append((length % 10));
        return s.toString();
    }

    public static String getImei(Context context) {
        if (null == context) {
            return "";
        }
        String imei = "";
        try {
            TelephonyManager telManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null == telManager) {
                return "";
            }
            imei = telManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            return imei;
        }
        if (null != imei) {
            return imei;
        }
        try {
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getDeviceUid(Context context) {
        String deviceUid = "";

        if (!TextUtils.isEmpty(PrefsUtils.getStringOrDefault(context, "pre_uid", ""))) {
            deviceUid = PrefsUtils.getStringOrDefault(context, "pre_uid", "");
            return deviceUid;
        } else {
            String device = getImei(context);
            String mac = null;
            String bluetoothMac = null;

            try {
                WifiManager wifi = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                if (null != wifi) {
                    WifiInfo info = wifi.getConnectionInfo();
                    if (null != info) {
                        mac = info.getMacAddress();
                    } else {
                        mac = "";
                    }
                } else {
                    mac = "";
                }
            } catch (RuntimeException e) {
            }

            try { // 需要检查权限
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (null != bluetoothAdapter) {
                    bluetoothMac = bluetoothAdapter.getAddress();
                } else {
                    bluetoothMac = "";
                }
            } catch (RuntimeException e) {

            }
            if (TextUtils.isEmpty(device)) {
                device = buildDeviceFingerprint();
            }
            if (TextUtils.isEmpty(mac)) {
                mac = buildDeviceFingerprint();
            }
            if (TextUtils.isEmpty(bluetoothMac)) {
                bluetoothMac = buildDeviceFingerprint();
            }
            deviceUid = device + mac + bluetoothMac;
            if (!TextUtils.isEmpty(deviceUid)) {
                deviceUid = Digests.digest(deviceUid.getBytes());
                PrefsUtils.putStringToDefaultPrefs(context, "pre_uid", deviceUid);
            }
            return deviceUid;
        }
    }
}
