/*
 * Lets a swipe over the host's bar flip pages while taps still reach the children.
 * onInterceptTouchEvent watches each gesture from down, starts a VelocityTracker and takes over
 * once the finger moves past 8dp on either axis. onTouchEvent then drags host.pages with
 * resistance. On release it flips one page by distance or fling speed and resets the offset. The
 * tracker is obtained on down and recycled on up or cancel, in whichever method sees that event.
 */
package app.overlay;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import util.DisplayUtils;
import kotlin.jvm.internal.Intrinsics;

public final class SwipeLayout extends FrameLayout {
    /**
     * Finger position at the last down, the origin for both the 8dp threshold and the page drag.
     */
    public float downX;
    public float downY;
    public final FloatingBar host;
    /**
     * Set once movement passes the threshold. After intercept returns true, later events go to
     * onTouchEvent instead.
     */
    public boolean isDragging;
    public VelocityTracker velocityTracker;

    public SwipeLayout(FloatingBar host) {
        super(host.context);
        this.host = host;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        Intrinsics.checkNotNullParameter(ev, "ev");
        switch (ev.getActionMasked()) {
            case 0:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.isDragging = false;
                VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    // A tracker left over from an earlier gesture is recycled before a new one is
                    // obtained.
                    velocityTracker.recycle();
                }
                this.velocityTracker = null;
                VelocityTracker tracker = VelocityTracker.obtain();
                tracker.addMovement(ev);
                this.velocityTracker = tracker;
                this.host.scheduleDim();
                // Always false on down, so children receive the down event and can still handle
                // taps.
                return this.isDragging;
            case 1:
            case 3:
                VelocityTracker velocityTracker2 = this.velocityTracker;
                if (velocityTracker2 != null) {
                    velocityTracker2.recycle();
                }
                this.velocityTracker = null;
                return this.isDragging;
            case 2:
                VelocityTracker velocityTracker3 = this.velocityTracker;
                if (velocityTracker3 != null) {
                    velocityTracker3.addMovement(ev);
                }
                float dx = ev.getX() - this.downX;
                float dy = ev.getY() - this.downY;
                // Example: if 8dp is 24px, a 30px move on either axis starts dragging and a 20px
                // move does not.
                if (!this.isDragging && (Math.abs(dx) > this.host.dpToPx(8.0f) || Math.abs(dy) > this.host.dpToPx(8.0f))) {
                    this.isDragging = true;
                }
                return this.isDragging;
            default:
                return this.isDragging;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        Intrinsics.checkNotNullParameter(ev, "ev");
        switch (ev.getActionMasked()) {
            case 1:
                VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                VelocityTracker velocityTracker2 = this.velocityTracker;
                if (velocityTracker2 != null) {
                    // Units of 1000 give pixels per second.
                    velocityTracker2.computeCurrentVelocity(1000);
                }
                VelocityTracker velocityTracker3 = this.velocityTracker;
                float vx = velocityTracker3 != null ? velocityTracker3.getXVelocity() : 0.0f;
                VelocityTracker velocityTracker4 = this.velocityTracker;
                if (velocityTracker4 != null) {
                    velocityTracker4.recycle();
                }
                this.velocityTracker = null;
                float dx = ev.getX() - this.downX;
                // A far enough drag or a fast fling flips one page
                if (dx <= (-this.host.dpToPx(16.0f)) || vx < -350.0f) {
                    // A leftward swipe goes forward. If 16dp is 48px, a dx of -60px, or a leftward
                    // fling faster than 350 px/s, flips +1. A rightward one flips -1, and the left
                    // case is tested first.
                    FloatingBar.flipPage(this.host, 1);
                } else if (dx >= this.host.dpToPx(16.0f) || vx > 350.0f) {
                    FloatingBar.flipPage(this.host, -1);
                }
                // The page strip returns to zero offset whether or not a flip happened.
                FloatingBar.resetPageOffset(this.host);
                this.isDragging = false;
                return true;
            case 2:
                VelocityTracker velocityTracker5 = this.velocityTracker;
                if (velocityTracker5 != null) {
                    velocityTracker5.addMovement(ev);
                }
                float dx2 = ev.getX() - this.downX;
                FrameLayout frameLayout = this.host.pages;
                // Resisted drag: the strip moves 35% of the finger travel, capped at 48dp each
                // way, so 200px of travel moves it 70px.
                float clamp = DisplayUtils.clamp(0.35f * dx2, -this.host.dpToPxFloat(48.0f), this.host.dpToPxFloat(48.0f));
                frameLayout.setTranslationX(clamp);
                return true;
            case 3:
                VelocityTracker velocityTracker6 = this.velocityTracker;
                if (velocityTracker6 != null) {
                    velocityTracker6.recycle();
                }
                this.velocityTracker = null;
                FloatingBar.resetPageOffset(this.host);
                this.isDragging = false;
                return true;
            default:
                // Every action returns true, including down, so when no child takes the down event
                // this view receives the rest of the gesture directly.
                return true;
        }
    }
}
