package com.dorlarel.phone;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import util.DisplayUtils;

/** The accessibility service (taps for the click loop); instance is set while it is connected. */
public class AutoClickService extends AccessibilityService {
    public static AutoClickService instance;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        // The floating windows now use this service's accessibility overlay type.
        DisplayUtils.overlayEnabled = true;
        DisplayUtils.appContext = this;
        OverlayService service = OverlayService.instance;
        if (service != null) service.refreshWindowType();
    }

    /** One short tap at a screen point (the click loop's replay). */
    public boolean tap(float x, float y) {
        Path path = new Path();
        path.moveTo(x, y);
        GestureDescription gesture = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, 40))
                .build();
        return dispatchGesture(gesture, null, null);
    }

    private void disconnected() {
        instance = null;
        DisplayUtils.overlayEnabled = false;
        DisplayUtils.appContext = null;
        OverlayService service = OverlayService.instance;
        if (service != null) service.refreshWindowType();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        disconnected();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        disconnected();
        super.onDestroy();
    }
}
