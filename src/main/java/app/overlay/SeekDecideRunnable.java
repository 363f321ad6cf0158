/*
 * Delayed task that TouchSeekListener posts on touch-down to decide whether a press on the bar
 * icon becomes a seek. It shares its BooleanRef flags with that listener and marks the decision as
 * made. It starts seeking only if the finger has not moved, using the OverlayService held in
 * floatingBar.actions at the captured progress. A press already released gets one start/stop pair.
 * A press still held sets seeking, so the listener's up, move or cancel handling later calls
 * stopSeek.
 */
package app.overlay;


import com.dorlarel.phone.OverlayService;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

public final class SeekDecideRunnable implements Runnable {
    public final Ref.BooleanRef decided;
    public final Ref.BooleanRef moved;
    public final Ref.BooleanRef released;
    public final FloatingBar owner;
    public final int progress;
    public final Ref.BooleanRef seeking;

    public SeekDecideRunnable(Ref.BooleanRef booleanRef, Ref.BooleanRef booleanRef2, Ref.BooleanRef booleanRef3, FloatingBar floatingBar, int i4, Ref.BooleanRef booleanRef4) {
        this.decided = booleanRef;
        this.moved = booleanRef2;
        this.released = booleanRef3;
        this.owner = floatingBar;
        this.progress = i4;
        this.seeking = booleanRef4;
    }

    @Override
    public final void run() {
        Ref.BooleanRef booleanRef = this.decided;
        Ref.BooleanRef booleanRef2 = this.moved;
        Ref.BooleanRef booleanRef3 = this.released;
        FloatingBar floatingBar = this.owner;
        int i4 = this.progress;
        Ref.BooleanRef booleanRef4 = this.seeking;
        Intrinsics.checkNotNullParameter(booleanRef, "$decided");
        Intrinsics.checkNotNullParameter(booleanRef2, "$moved");
        Intrinsics.checkNotNullParameter(booleanRef3, "$released");
        Intrinsics.checkNotNullParameter(floatingBar, "this$0");
        Intrinsics.checkNotNullParameter(booleanRef4, "$seeking");
        // Set even when nothing starts, so a move after this point is no longer treated as
        // cancelling a pending decision.
        booleanRef.element = true;
        // A drag past the move threshold, or a cancelled gesture, leaves moved set and no seek is
        // started.
        if (!booleanRef2.element) {
            // Already released: seek once; still held: keep seeking until release
            if (booleanRef3.element) {
                OverlayService overlayService = (OverlayService) floatingBar.actions;
                overlayService.startSeek(i4);
                overlayService.stopSeek();
                return;
            }
            // seeking is set before startSeek, so the listener will stop this seek on release.
            booleanRef4.element = true;
            ((OverlayService) floatingBar.actions).startSeek(i4);
        }
    }
}
