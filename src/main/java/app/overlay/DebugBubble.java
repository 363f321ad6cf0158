/*
 * Keeps the debug preview in its own overlay window, pinned to the top right. show and hide use
 * the attached flag so the window is added or removed at most once per state change. Both resolve
 * the WindowManager the same way.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import util.DisplayUtils;

/** The AI debug window (ai_debug_visualize): both capture regions and the figures of each frame. */
public final class DebugBubble {
    public final Context context;
    public final ComparePreviewView content;
    public final FrameLayout container;
    public final WindowManager.LayoutParams layoutParams;
    public boolean attached;

    public DebugBubble(Context context) {
        this.context = context;
        content = new ComparePreviewView(context);
        container = new FrameLayout(context);
        container.setBackgroundColor(0xCC101418);
        container.addView(content, new FrameLayout.LayoutParams(-1, -2));
        // Width is 300dp and height wraps the preview. The window is neither focusable nor
        // touchable, so touches go to whatever lies beneath it.
        layoutParams = new WindowManager.LayoutParams(DisplayUtils.dp(context, 300f), -2,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.END | Gravity.TOP;
    }

    public WindowManager getWindowManager() {
        // The shared app context is preferred when one is set; otherwise the context given at
        // construction is used.
        Context ctx = DisplayUtils.appContext != null ? DisplayUtils.appContext : context;
        return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        if (attached) return;
        getWindowManager().addView(container, layoutParams);
        attached = true;
    }

    public void hide() {
        if (!attached) return;
        // The flag is cleared before removal, so if removeView throws the bubble still counts as
        // hidden.
        attached = false;
        getWindowManager().removeView(container);
    }
}
