/*
 * Runnable bound to one CompassBubble that does one window operation picked by switchingId when
 * it runs. Id 0 attaches the panel's container to the window manager using the panel's
 * layoutParams. Every other id, listed or not, calls updatePosition.
 */
package app.overlay;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Window action posted for a {@link CompassBubble}: case 0 adds its view to the window manager,
 * the others update its position.
 */
public final class DelayedWindowAction implements Runnable {
    public final int switchingId;
    public final CompassBubble owner;

    public DelayedWindowAction(CompassBubble owner, int switchingId) {
        this.switchingId = switchingId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int action = switchingId;
        CompassBubble owner = this.owner;
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                try {
                    // Any Throwable from addView is caught and passed to ResultKt.createFailure, so a failed
                    // attach doesn't propagate out of run.
                    owner.getWindowManager().addView(owner.container, owner.layoutParams);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                return;
            // Cases 1 to 3 and default all do the same thing, so any nonzero id gives a position
            // update.
            case 1:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.updatePosition();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.updatePosition();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(owner, "$this_runCatching");
                owner.updatePosition();
                return;
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.updatePosition();
                return;
        }
    }
}
