/*
 * Shows the system screen-capture consent dialog as soon as it is created, passes a granted result
 * to ScreenCapture.setConsent, and closes itself whether or not consent was given; ScreenCapture
 * later starts its projection from that kept code and Intent.
 */
package com.dorlarel.phone.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import support.ScreenCapture;

/** Asks for the screen-capture consent, keeps the result in ScreenCapture, and closes. */
public final class CapturePermissionActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refusal or a missing Intent keeps nothing, so ScreenCapture.isGranted stays false.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            ScreenCapture.setConsent(resultCode, data);
        }
        finish();
    }
}
