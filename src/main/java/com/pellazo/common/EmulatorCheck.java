/*
 * Decides whether the app runs on an emulator by matching Build's fingerprint, model,
 * manufacturer, hardware, product, brand and device against known emulator values. A single shared
 * instance is handed out by getInstance.
 */
package com.pellazo.common;

import android.os.Build;

/**
 * Tells from Build's fields whether the app runs on an emulator.
 */
public class EmulatorCheck {
    private static EmulatorCheck instance;

    /**
     * Created lazily on the first call; synchronized, so threads calling at once share one
     * instance.
     */
    public static synchronized EmulatorCheck getInstance() {
        if (instance == null) {
            instance = new EmulatorCheck();
        }
        return instance;
    }

    /**
     * 1 where Build's fields show an emulator, else 0.
     */
    public int getEmulatorFlag() {
        // One match is enough: HARDWARE "ranchu" alone gives 1. Brand and device must both start
        // with "generic".
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("emulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        return emulator ? 1 : 0;
    }
}
