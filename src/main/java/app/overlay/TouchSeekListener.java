/*
 * Touch handler for the bar icon that turns a press into a single seek or a held seek. It works
 * with SeekDecideRunnable through shared Ref flags. downX and downY hold the touch-down point, and
 * moved marks a drag past 4dp or a cancel. released marks the finger lifted, decided marks that
 * the delayed task has run, and seeking marks a held seek in progress. Down resets the flags and
 * posts the task 220 ms later; later events cancel that task or end a held seek, and every event
 * is consumed.
 */
package app.overlay;

import android.view.MotionEvent;
import android.view.View;


import com.dorlarel.phone.OverlayService;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

public final class TouchSeekListener implements android.view.View.OnTouchListener {
    public final FloatingBar owner;
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    public final Ref.BooleanRef moved;
    public final Ref.BooleanRef released;
    public final Ref.BooleanRef decided;
    public final Ref.BooleanRef seeking;
    public final BarIconView view;
    public final Runnable decide;

    public TouchSeekListener(FloatingBar floatingBar, Ref.FloatRef floatRef, Ref.FloatRef floatRef2, Ref.BooleanRef booleanRef, Ref.BooleanRef booleanRef2, Ref.BooleanRef booleanRef3, Ref.BooleanRef booleanRef4, BarIconView iconView, SeekDecideRunnable seekDecideRunnable) {
        this.owner = floatingBar;
        this.downX = floatRef;
        this.downY = floatRef2;
        this.moved = booleanRef;
        this.released = booleanRef2;
        this.decided = booleanRef3;
        this.seeking = booleanRef4;
        this.view = iconView;
        this.decide = seekDecideRunnable;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        FloatingBar floatingBar = this.owner;
        Ref.FloatRef floatRef = this.downX;
        Ref.FloatRef floatRef2 = this.downY;
        Ref.BooleanRef booleanRef = this.moved;
        Ref.BooleanRef booleanRef2 = this.released;
        Ref.BooleanRef booleanRef3 = this.decided;
        Ref.BooleanRef booleanRef4 = this.seeking;
        BarIconView iconView = this.view;
        Runnable runnable = this.decide;
        Intrinsics.checkNotNullParameter(floatingBar, "this$0");
        Intrinsics.checkNotNullParameter(floatRef, "$downX");
        Intrinsics.checkNotNullParameter(floatRef2, "$downY");
        Intrinsics.checkNotNullParameter(booleanRef, "$moved");
        Intrinsics.checkNotNullParameter(booleanRef2, "$released");
        Intrinsics.checkNotNullParameter(booleanRef3, "$decided");
        Intrinsics.checkNotNullParameter(booleanRef4, "$seeking");
        Intrinsics.checkNotNullParameter(iconView, "$this_apply");
        Intrinsics.checkNotNullParameter(runnable, "$decide");
        // Masked action 0 is DOWN, 1 UP, 2 MOVE and 3 CANCEL.
        switch (motionEvent.getActionMasked()) {
            case 0:
                floatingBar.scheduleDim();
                floatRef.element = motionEvent.getX();
                floatRef2.element = motionEvent.getY();
                // All four flags are cleared so nothing from the previous press carries over.
                booleanRef.element = false;
                booleanRef2.element = false;
                booleanRef3.element = false;
                booleanRef4.element = false;
                view.setPressed(true);
                // The 220 ms delay is the window in which a drag can still cancel the press.
                iconView.getHandler().postDelayed(runnable, 220L);
                return true;
            case 1:
                view.setPressed(false);
                // UP does not remove the posted task: if it has not run yet, it will see released
                // and seek once. Only a running held seek reaches stopSeek below.
                booleanRef2.element = true;
                if (booleanRef3.element && booleanRef4.element) {
                    break;
                } else return true;
            case 2:
                boolean z3 = true;
                // Either axis past the 4dp threshold counts; for example, a 5dp horizontal move
                // sets moved without checking Y.
                if (Math.abs(motionEvent.getX() - floatRef.element) > floatingBar.dpToPx(4.0f)) {
                } else {
                    z3 = Math.abs(motionEvent.getY() - floatRef2.element) > floatingBar.dpToPx(4.0f);
                }
                if (!z3) {
                    return true;
                }
                booleanRef.element = true;
                // Moving before the decision removes the posted task, so no seek happens.
                if (!booleanRef3.element) {
                    iconView.getHandler().removeCallbacks(runnable);
                    view.setPressed(false);
                    return true;
                } else if (booleanRef4.element) {
                    break;
                } else return true;
            // CANCEL marks moved and removes the task, so a seek that has not started never
            // starts; a held seek is stopped below.
            case 3:
                view.setPressed(false);
                booleanRef.element = true;
                iconView.getHandler().removeCallbacks(runnable);
                if (booleanRef4.element) break;
                return true;
            default:
                return true;
        }
        // Continuous seeking ends here
        booleanRef4.element = false;
        ((OverlayService) floatingBar.actions).stopSeek();
        // The event is consumed after the held seek stops.
        return true;
    }
}
