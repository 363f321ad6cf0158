/*
 * Touch observer with two behaviors chosen by the constructor. The FloatingBrowser form (mode 0)
 * reads quick swipes made while the browser is paused and neither in edit mode nor active:
 * horizontal ones seek the page's first video and vertical ones click next or previous controls,
 * each followed by a toast. The FloatingBar form (mode 1) only records, in a flag shared with the
 * bar, whether the current touch has drifted far enough to count as a move. It always returns
 * false, so the view's own touch handling still runs.
 */
package app.overlay;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import util.DisplayUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class GestureTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    /**
     * Holds a FloatingBrowser in mode 0 and the BooleanRef moved flag in mode 1; downAt likewise
     * holds a LongRef or the FloatingBar, so each branch casts according to mode.
     */
    public final Object owner;
    public final Object downAt;

    public GestureTouchListener(FloatingBrowser owner, Ref.FloatRef floatRef, Ref.FloatRef floatRef2, Ref.LongRef longRef) {
        this.mode = 0;
        this.owner = owner;
        this.downX = floatRef;
        this.downY = floatRef2;
        this.downAt = longRef;
    }

    public GestureTouchListener(Ref.FloatRef floatRef, Ref.FloatRef floatRef2, Ref.BooleanRef booleanRef, FloatingBar host) {
        this.mode = 1;
        this.downX = floatRef;
        this.downY = floatRef2;
        this.owner = booleanRef;
        this.downAt = host;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int mode = this.mode;
        switch (mode) {
            case 0: {
                FloatingBrowser owner = (FloatingBrowser) this.owner;
                Ref.FloatRef downX = this.downX;
                Ref.FloatRef downY = this.downY;
                Ref.LongRef downAt = (Ref.LongRef) this.downAt;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(downX, "$downX");
                Intrinsics.checkNotNullParameter(downY, "$downY");
                Intrinsics.checkNotNullParameter(downAt, "$downAt");
                // Unless the browser is paused and neither in edit mode nor active, nothing is
                // recorded and no swipe is acted on.
                if (owner.editMode || owner.active || !owner.paused) {
                    return false;
                }
                int action = event.getActionMasked();
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP: the down stores screen coordinates
                // and the elapsedRealtime clock, and only the up evaluates the swipe; moves and
                // other actions pass through.
                if (action == 0) {
                    downX.element = event.getRawX();
                    downY.element = event.getRawY();
                    downAt.element = SystemClock.elapsedRealtime();
                    return false;
                } else if (action != 1) {
                    return false;
                }
                float dx = event.getRawX() - downX.element;
                float dy = event.getRawY() - downY.element;

                // 只处理 1.2 秒内完成的滑动
                if (SystemClock.elapsedRealtime() - downAt.element >= 1200L) {
                    return false;
                } else if (Math.abs(dx) >= owner.dp(60.0F) && Math.abs(dx) > Math.abs(dy) * 1.5F) {

                    // Each owner.dp(36) of travel adds 5 seconds, with at least one step, a cap of
                    // 60 seconds, and a negative sign for a leftward swipe. For example if
                    // owner.dp(36) returned 36 and dx were -200, steps is 5 and seek is -25; 12 or
                    // more steps give 60.
                    int steps = (int)(Math.abs(dx) / owner.dp(36.0F));
                    if (steps < 1) steps = 1;
                    int seek = Math.min(60, steps * 5);
                    if (!(dx > 0.0F)) seek = -seek;

                    // The script does nothing when there is no video element or its duration isn't
                    // finite, clamps the new time to 0..duration and swallows any script error.
                    String js = "(function(){try{var v=document.querySelector('video');" +
                            "if(!v||!isFinite(v.duration))return;" +
                            "v.currentTime=Math.max(0,Math.min(v.duration,(v.currentTime||0)+(" +
                            seek +
                            ")));}catch(e){}})();";

                    owner.webView.evaluateJavascript(js, null);

                    DisplayUtils.showToast(
                            owner.appContext,
                            (seek > 0 ? "快进 " : "快退 ") + Math.abs(seek) + " 秒"
                    );
                } else if (Math.abs(dy) >= owner.dp(80.0F) && Math.abs(dy) > Math.abs(dx) * 1.5F) {

                    // Screen y grows downward, so a negative dy is an upward swipe, which clicks
                    // the next controls; a downward one clicks the previous ones.
                    if (dy < 0.0F) {
                        owner.clickSelectors(
                                ".bpx-player-ctrl-next",
                                ".bilibili-player-video-btn-next",
                                ".squirtle-video-next"
                        );

                        DisplayUtils.showToast(owner.appContext, "下一集");
                    } else {
                        owner.clickSelectors(
                                ".bpx-player-ctrl-prev",
                                ".bilibili-player-video-btn-prev",
                                ".squirtle-video-prev"
                        );

                        DisplayUtils.showToast(owner.appContext, "上一集");
                    }
                }
                return false;
            }
            default: {
                // Mode 1 works in view-local coordinates from getX and getY rather than raw screen
                // ones.
                Ref.BooleanRef moved = (Ref.BooleanRef) this.owner;
                FloatingBar host = (FloatingBar) this.downAt;
                Ref.FloatRef downX = this.downX;
                Intrinsics.checkNotNullParameter(downX, "$downX");
                Ref.FloatRef downY = this.downY;
                Intrinsics.checkNotNullParameter(downY, "$downY");
                Intrinsics.checkNotNullParameter(moved, "$moved");
                Intrinsics.checkNotNullParameter(host, "this$0");
                int action2 = event.getActionMasked();
                // A down resets moved to false; each move (action 2) sets it once either offset
                // passes host.dpToPx(12), and nothing clears it until the next down, so readers
                // see whether this touch ever left that box.
                if (action2 == 0) {
                    downX.element = event.getX();
                    downY.element = event.getY();
                    moved.element = false;
                    return false;
                } else if (action2 != 2) {
                    return false;
                }
                float mdx = Math.abs(event.getX() - downX.element);
                float mdy = Math.abs(event.getY() - downY.element);
                if (mdx > host.dpToPx(12.0F) || mdy > host.dpToPx(12.0F)) {
                    moved.element = true;
                }
                return false;
            }
        }
    }
}
