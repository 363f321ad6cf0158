package app.overlay;

import app.core.Intrinsics;
import app.refs.BooleanRef;

import com.dorlarel.phone.OverlayService;

/**
 * Posted by TouchSeekListener on ACTION_DOWN. It shares the same flag refs, so both sides see each
 * other's state changes.
 */
public final class SeekDecideRunnable implements Runnable {
    public final BooleanRef decided;
    public final BooleanRef moved;
    public final BooleanRef released;
    public final FloatingBar owner;
    public final int progress;
    public final BooleanRef seeking;

    public SeekDecideRunnable(BooleanRef booleanRef, BooleanRef booleanRef2, BooleanRef booleanRef3, FloatingBar floatingBar, int i4, BooleanRef booleanRef4) {
        this.decided = booleanRef;
        this.moved = booleanRef2;
        this.released = booleanRef3;
        this.owner = floatingBar;
        this.progress = i4;
        this.seeking = booleanRef4;
    }

    @Override
    public final void run() {
        BooleanRef booleanRef = this.decided;
        BooleanRef booleanRef2 = this.moved;
        BooleanRef booleanRef3 = this.released;
        FloatingBar floatingBar = this.owner;
        int i4 = this.progress;
        BooleanRef booleanRef4 = this.seeking;
        Intrinsics.checkNotNullParameter(booleanRef, "$decided");
        Intrinsics.checkNotNullParameter(booleanRef2, "$moved");
        Intrinsics.checkNotNullParameter(booleanRef3, "$released");
        Intrinsics.checkNotNullParameter(floatingBar, "this$0");
        Intrinsics.checkNotNullParameter(booleanRef4, "$seeking");
        // Marks that the hold delay has elapsed. From now on, movement or release is handled by
        // the touch listener instead of cancelling this runnable.
        booleanRef.element = true;
        // If the finger moved past the threshold first, the gesture is a drag and no seek happens.
        if (!booleanRef2.element) {
            // Already released: seek once; still held: keep seeking until release
            if (booleanRef3.element) {
                OverlayService overlayService = (OverlayService) floatingBar.actions;
                overlayService.startSeek(i4);
                overlayService.stopSeek();
                return;
            }
            // Set before startSeek so that a later up or cancel event reaches the stopSeek path.
            booleanRef4.element = true;
            ((OverlayService) floatingBar.actions).startSeek(i4);
        }
    }
}
