/*
 * Runnable posted for the floating bar, with kind picking one step. Kind 0 pushes layoutParams to
 * the window manager and kind 1 rebuilds the pages and then queues a repositioning. Kind 2 dims
 * the bar and kind 3 minimizes it in solid mode. Kind 4 resets the pages and kind 5 attaches the
 * bar. The default kind positions the bar, applies the layout and restarts the dim timer.
 */
package app.overlay;

import android.content.Context;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;


public final class OverlayTask implements Runnable {
    public final int kind;
    public final FloatingBar owner;

    public OverlayTask(FloatingBar owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        FloatingBar owner = this.owner;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Updating a view that is not attached to the window manager throws, so the update
                // only runs while attached, and any error is swallowed.
                if (owner.attached) {
                    try {
                        owner.getWindowManager().updateViewLayout(owner.bar, owner.layoutParams);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.rebuildPages();
                // Kind 6 uses the default branch. Posting it to the bar runs the repositioning
                // later, after the current message has finished rebuilding the pages.
                owner.bar.post(new OverlayTask(owner, 6));
                return;
            case 2:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Context context = owner.context;
                Intrinsics.checkNotNullParameter(context, "c");
                // The preference "bar_auto_dim" defaults to true, so the bar fades to alpha 0.62
                // unless the user turned dimming off.
                if (context.getSharedPreferences("lanren_prefs", 0).getBoolean("bar_auto_dim", true)) {
                    owner.bar.setAlpha(0.62f);
                }
                return;
            case 3:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                if (owner.solidMode) {
                    owner.setMinimized(true);
                }
                return;
            case 4:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.resetPages();
                return;
            case 5:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.attach();
                return;
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // An anchored bar returns to its stored relative position and is clamped to the
                // screen. Otherwise it is centred. The layout is then applied and the dim timer
                // restarted.
                if (owner.anchored) {
                    owner.applyRelativePosition();
                    owner.clampPosition();
                } else {
                    owner.centerBar();
                }
                owner.updateLayout();
                owner.scheduleDim();
                return;
        }
    }
}
