/*
 * Handles dragging for three overlay windows, chosen by classId: 0 and 1 treat the owner as a
 * FloatingBar, any other value as a FloatingPanel. The Ref holders carry gesture state between
 * events. DOWN stores the raw touch point and the window's lp.x/lp.y and clears moved. MOVE sets
 * the window to that start plus the raw delta once moved is set, and UP or CANCEL ends the
 * gesture. Cases 0 and 1 store the final position in the "lanren_prefs" preferences together with
 * the screen size at that moment.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;

import util.DisplayUtils;
import kotlin.ResultKt;
import kotlin.jvm.internal.Ref;

public final class DragTouchListener implements View.OnTouchListener {
    public final int classId;
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    public final Ref.IntRef startX;
    /**
     * Cast to FloatingBar or FloatingPanel according to classId on each event, so an owner of the
     * wrong type throws ClassCastException on the first touch.
     */
    public final Object owner;
    public final Ref.IntRef startY;
    public final Ref.BooleanRef moved;

    public DragTouchListener(Ref.FloatRef downX, Ref.FloatRef downY, Ref.IntRef startX, Object owner,
                             Ref.IntRef startY, Ref.BooleanRef moved, int classId) {
        this.classId = classId;
        this.downX = downX;
        this.downY = downY;
        this.startX = startX;
        this.owner = owner;
        this.startY = startY;
        this.moved = moved;
    }

    /**
     * Shortcut for the bar case, fixing classId to 0.
     */
    public DragTouchListener(FloatingBar controller, Ref.FloatRef downX, Ref.FloatRef downY,
                             Ref.IntRef startX, Ref.IntRef startY, Ref.BooleanRef moved) {
        this.classId = 0;
        this.owner = controller;
        this.downX = downX;
        this.downY = downY;
        this.startX = startX;
        this.startY = startY;
        this.moved = moved;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Ref.BooleanRef moved = this.moved;
        Ref.IntRef startY = this.startY;
        Ref.IntRef startX = this.startX;
        Ref.FloatRef downY = this.downY;
        Ref.FloatRef downX = this.downX;
        Object owner = this.owner;
        switch (this.classId) {
            case 0: {
                // 悬浮条拖动，松手后保存位置
                FloatingBar controller = (FloatingBar) owner;
                int action = event.getActionMasked();
                WindowManager.LayoutParams lp = controller.layoutParams;
                if (action == MotionEvent.ACTION_DOWN) {
                    controller.scheduleDim();
                    downX.element = event.getRawX();
                    downY.element = event.getRawY();
                    startX.element = lp.x;
                    startY.element = lp.y;
                    moved.element = false;
                    return true;
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    // Raw screen coordinates are used because the window moves under the finger,
                    // which would shift view-relative coordinates.
                    int dx = (int) (event.getRawX() - downX.element);
                    int dy = (int) (event.getRawY() - downY.element);
                    // Moving starts only after the finger passes dpToPx(4) on either axis, and
                    // once set stays set for the gesture, so jitter on a tap does not move the
                    // bar.
                    if (!moved.element && (Math.abs(dx) > controller.dpToPx(4.0f) || Math.abs(dy) > controller.dpToPx(4.0f))) {
                        moved.element = true;
                    }
                    if (moved.element) {
                        // Position is start plus total delta rather than summed steps, so int
                        // truncation does not accumulate.
                        lp.x = startX.element + dx;
                        lp.y = startY.element + dy;
                        controller.clampPosition();
                        controller.updateLayout();
                    }
                    return true;
                }
                // Other actions, such as extra pointers, are left unconsumed.
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                // A tap without a drag saves nothing. Preference mode 0 is Context.MODE_PRIVATE,
                // and apply() writes asynchronously, storing the display size as a reference next
                // to the position.
                if (moved.element) {
                    controller.anchored = true;
                    controller.clampPosition();
                    controller.saveRelativePosition();
                    Context context = controller.context;
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    int x = lp.x;
                    int y = lp.y;
                    int widthPixels = displayMetrics.widthPixels;
                    int heightPixels = displayMetrics.heightPixels;
                    context.getSharedPreferences("lanren_prefs", 0).edit().putInt("bar_x", x).putInt("bar_y", y)
                            .putInt("bar_ref_w", widthPixels).putInt("bar_ref_h", heightPixels).apply();
                }
                return true;
            }
            case 1: {
                // 悬浮精灵拖动，按下时半透明，未拖动则视为点击
                FloatingBar controller = (FloatingBar) owner;
                int action = event.getActionMasked();
                WindowManager.LayoutParams lp = controller.layoutParams;
                ViewPropertyAnimator animator;
                if (action == MotionEvent.ACTION_DOWN) {
                    downX.element = event.getRawX();
                    downY.element = event.getRawY();
                    startX.element = lp.x;
                    startY.element = lp.y;
                    moved.element = false;
                    // DOWN fades the sprite to 72% opacity; this animator and the CANCEL one are
                    // started together at the end.
                    animator = v.animate().alpha(0.72f);
                } else if (action == MotionEvent.ACTION_UP) {
                    v.animate().alpha(1.0f).setDuration(80L).start();
                    if (!moved.element) {
                        // An UP without a drag becomes a click, so the sprite stays tappable.
                        v.performClick();
                        return true;
                    }
                    controller.clampPosition();
                    // Unlike case 0, the reference size saved here comes from getScreenSize().
                    Point screen = controller.getScreenSize();
                    int x = lp.x;
                    int y = lp.y;
                    int refWidth = screen.x;
                    int refHeight = screen.y;
                    Context context = controller.context;
                    context.getSharedPreferences("lanren_prefs", 0).edit().putInt("sprite_x", x)
                            .putInt("sprite_y", y).putInt("sprite_ref_w", refWidth).putInt("sprite_ref_h", refHeight).apply();
                    controller.updateLayout();
                    return true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    int dx = (int) (event.getRawX() - downX.element);
                    int dy = (int) (event.getRawY() - downY.element);
                    // The sprite uses a larger slop of dpToPx(6) than the bar.
                    if (!moved.element && (Math.abs(dx) > controller.dpToPx(6.0f) || Math.abs(dy) > controller.dpToPx(6.0f))) {
                        moved.element = true;
                    }
                    // Below the slop, events are consumed but the sprite does not move.
                    if (!moved.element) {
                        return true;
                    }
                    lp.x = startX.element + dx;
                    lp.y = startY.element + dy;
                    controller.clampPosition();
                    controller.updateLayout();
                    return true;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    animator = v.animate().alpha(1.0f);
                } else {
                    return false;
                }
                animator.setDuration(80L).start();
                return true;
            }
            default: {
                // 悬浮面板拖动，位置限制在屏幕范围内
                FloatingPanel fp = (FloatingPanel) owner;
                int action = event.getActionMasked();
                WindowManager.LayoutParams lp = fp.getLayoutParams();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX.element = event.getRawX();
                        downY.element = event.getRawY();
                        startX.element = lp.x;
                        startY.element = lp.y;
                        moved.element = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - downX.element);
                        int dy = (int) (event.getRawY() - downY.element);
                        // No slop here: any nonzero pixel delta starts the drag.
                        if (dx != 0 || dy != 0) moved.element = true;
                        if (moved.element) {
                            Point screen = fp.getScreenSize();
                            int x = startX.element + dx;
                            View rootLayout = fp.getRootLayout();
                            // Bounds passed are 0 and screen size minus panel size, with max(0, …)
                            // keeping the upper bound valid when the panel is larger than the
                            // screen, e.g. 1080px screen and 400px panel gives 0..680.
                            lp.x = DisplayUtils.clamp(x, 0, Math.max(0, screen.x - rootLayout.getWidth()));
                            lp.y = DisplayUtils.clamp(startY.element + dy, 0, Math.max(0, screen.y - rootLayout.getHeight()));
                            // A failing updateViewLayout is caught and the result discarded, so
                            // the event is still consumed and the drag carries on.
                            try {
                                fp.windowManager().updateViewLayout(rootLayout, lp);
                            } catch (Throwable t) {
                                ResultKt.createFailure(t);
                            }
                        }
                        return true;
                    // The panel's position is not saved when the gesture ends.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                    default:
                        return false;
                }
            }
        }
    }
}
