/*
 * Stand-in for the OpenCV Android SDK's loader (Android-only): loads the native library that the
 * served org.openpnp OpenCV bundles for this machine.
 */

package org.opencv.android;

public final class OpenCVLoader {
    private OpenCVLoader() {
    }

    public static boolean initLocal() {
        nu.pattern.OpenCV.loadLocally();
        return true;
    }
}
