package com.pellazo.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device facts for AndroidThirdApi.sdkThirdGetCommInfo, read from Android. The advertising id and
 * the install referrer are fetched off the main thread once and kept; they are "" until known.
 */
public class DeviceInfo {
    /** The version of this bridge, as the game asks it with "my_api_version". */
    private static final String MY_API_VERSION = "1";

    private static volatile String gaid = "";
    private static boolean gaidRequested = false;
    private static volatile String installReferrer = "";
    private static boolean referrerRequested = false;

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 1 when an su binary is found or the build is signed with test keys, else 0.
     */
    public static int getRootFlag() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys") ? 1 : 0;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public static String getDeviceCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getDeviceFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static int getSensorNum(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getSensorList(Sensor.TYPE_ALL).size();
    }

    /**
     * 1 when the device has a step counter or step detector, else 0.
     */
    public static int getSensorStepFlag(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null
                || sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null ? 1 : 0;
    }

    /**
     * 1 when USB debugging is on, else 0.
     */
    public static int getAdbFlag(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0 ? 1 : 0;
    }

    /**
     * The battery level in percent, from the last battery broadcast or else from BatteryManager.
     */
    public static int getBatteryLevel(Context context) {
        int level = getBatteryLevel(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        if (level >= 0) {
            return level;
        }
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * The level in percent that a battery broadcast tells, or -1 when there is no broadcast or
     * it tells none.
     */
    static int getBatteryLevel(Intent battery) {
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level >= 0 && scale > 0 ? level * 100 / scale : -1;
    }

    /**
     * The full battery's charge in mAh, worked out from the charge left and the level; 0 when the
     * device does not tell.
     */
    public static long getBatteryCapacity(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        long chargeMicroAh = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (chargeMicroAh <= 0 || level <= 0) {
            return 0;
        }
        return chargeMicroAh * 100 / level / 1000;
    }

    /**
     * The total memory in bytes, from /proc/meminfo; 0 when it can't be read.
     */
    public static long getOsMemory() {
        String total = readProcLine("/proc/meminfo", "MemTotal");
        if (total.isEmpty()) {
            return 0;
        }
        return Long.parseLong(total.replaceAll("\\D", "")) * 1024;
    }

    /**
     * The size in bytes of the internal storage.
     */
    public static long getOsInternalMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes();
    }

    /**
     * The type of the active network: "WIFI", "MOBILE", "ETHERNET" or "OTHER", or "NONE".
     */
    public static String getNetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return "OTHER";
        }
    }

    /**
     * The processor's name from /proc/cpuinfo, or Build.HARDWARE when it names none.
     */
    public static String getCpuModel() {
        String model = readProcLine("/proc/cpuinfo", "Hardware");
        if (model.isEmpty()) {
            model = readProcLine("/proc/cpuinfo", "model name");
        }
        return model.isEmpty() ? Build.HARDWARE : model;
    }

    public static long getBuildTime() {
        return Build.TIME;
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The SHA-1 of the app's signing certificate in hex, or "" when the app has none.
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Google advertising id. The first call starts fetching it off the main thread; until it
     * is known this is "".
     */
    public static String getGaid(final Context context) {
        synchronized (DeviceInfo.class) {
            if (!gaidRequested) {
                gaidRequested = true;
                new Thread(() -> {
                    try {
                        gaid = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                    } catch (Exception e) {
                        System.out.println("getGaid error: " + e.getMessage());
                    }
                }).start();
            }
        }
        return gaid;
    }

    public static String getMyApiVersion() {
        return MY_API_VERSION;
    }

    /**
     * The install referrer from Google Play. The first call starts asking for it; until Play
     * answers this is "".
     */
    public static String getInstallReferrer(Context context) {
        synchronized (DeviceInfo.class) {
            if (!referrerRequested) {
                referrerRequested = true;
                final InstallReferrerClient client = InstallReferrerClient.newBuilder(context.getApplicationContext()).build();
                client.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(final int responseCode) {
                        new Thread(() -> {
                            try {
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                    installReferrer = client.getInstallReferrer().getInstallReferrer();
                                }
                            } catch (Exception e) {
                                System.out.println("getInstallReferrer error: " + e.getMessage());
                            }
                            client.endConnection();
                        }).start();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            }
        }
        return installReferrer;
    }

    /**
     * An id made once for this install and kept in SharedPreferences.
     */
    public static String getClientId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String clientId = preferences.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString("client_id", clientId).apply();
        }
        return clientId;
    }

    /**
     * The app's package name, version and install times, as JSON.
     */
    public static String getPackageInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject json = new JSONObject();
            json.put("package_name", info.packageName);
            json.put("version_name", info.versionName);
            json.put("version_code", info.versionCode);
            json.put("first_install_time", info.firstInstallTime);
            json.put("last_update_time", info.lastUpdateTime);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The value after the colon of the first line of the file that starts with the key; "" when
     * there is none.
     */
    private static String readProcLine(String path, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key) && line.indexOf(':') > 0) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            System.out.println("readProcLine error: " + e.getMessage());
        }
        return "";
    }
}
