package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorlarel.phone.OverlayService;

import kotlin.jvm.internal.Ref;
import util.DisplayUtils;

/**
 * The compass bubble: a square window the user places over the game's minimap (moved and resized
 * in layout mode, bounds saved as direction_*). Its screen rect is the AI's minimap region.
 */
public final class CompassBubble {
    public final OverlayService hostService;
    public final CompassView content;
    public final FrameLayout container;
    public final WindowManager.LayoutParams layoutParams;
    public boolean attached;
    public boolean editMode;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CompassBubble(OverlayService service) {
        hostService = service;
        content = new CompassView(service);
        container = new FrameLayout(service);
        container.addView(content, new FrameLayout.LayoutParams(-1, -1));
        layoutParams = new WindowManager.LayoutParams(dp(120f), dp(120f),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        readBounds();
        container.setOnTouchListener(new WindowDragTouchListener(this, new Ref.FloatRef(), new Ref.FloatRef(),
                new Ref.IntRef(), new Ref.IntRef(), new Ref.IntRef(), new Ref.BooleanRef()));
    }

    public WindowManager getWindowManager() {
        Context ctx = DisplayUtils.appContext != null ? DisplayUtils.appContext : hostService;
        return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }

    public int dp(float value) {
        return DisplayUtils.dp(hostService, value);
    }

    private void readBounds() {
        SharedPreferences prefs = DisplayUtils.prefs(hostService);
        layoutParams.x = prefs.getInt("direction_x", dp(16f));
        layoutParams.y = prefs.getInt("direction_y", dp(80f));
        layoutParams.width = prefs.getInt("direction_w", dp(120f));
        layoutParams.height = prefs.getInt("direction_h", dp(120f));
    }

    public void show() {
        if (attached) return;
        readBounds();
        attached = true;
        handler.post(new DelayedWindowAction(this, 0));
    }

    public void hide() {
        handler.removeCallbacksAndMessages(null);
        if (!attached) return;
        attached = false;
        try {
            getWindowManager().removeView(container);
        } catch (Throwable ignored) {
            // the window was never added
        }
    }

    /** Layout mode: the bubble takes touches to move and resize; otherwise touches reach the game. */
    public void setEditMode(boolean on) {
        editMode = on;
        content.editMode = on;
        if (on) layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        else layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        updateLayout();
        content.invalidate();
    }

    public void clearHighlight() {
        content.focusPoint = null;
        content.invalidate();
    }

    /** The saved bounds back in the window. */
    public void updatePosition() {
        readBounds();
        updateLayout();
    }

    public void updateLayout() {
        if (!attached) return;
        try {
            getWindowManager().updateViewLayout(container, layoutParams);
        } catch (Throwable ignored) {
            // not added yet: the pending attach uses the same params
        }
    }
}
