/*
 * Handles touches for the floating windows, with the behaviour picked by the constructor used.
 * Each listener keeps its gesture state in the Ref holder objects it was given. The down event
 * fills them and later events in the same gesture read them, so one listener instance must handle
 * a whole gesture. Mode 0 changes the CompassBubble's layoutParams and calls updateLayout. Mode 1
 * changes the SpeedPanel's layoutParams and pushes them to the window manager only while the panel
 * is attached.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ResultKt;
import kotlin.ranges.RangesKt;

/**
 * Touch handler for the floating windows. Mode 0 moves the floating panel in edit mode, or resizes it
 * when the touch starts near its bottom-right corner, and saves its bounds on release. Mode 1 moves
 * the speed panel while keeping it on screen.
 */
public final class WindowDragTouchListener implements View.OnTouchListener {
    public final Object owner;
    /**
     * Declared as Serializable so it can hold either holder type: a Ref.BooleanRef resize flag in mode 0,
     * or a Ref.IntRef start Y in mode 1.
     */
    public final Serializable resizingState;
    public final Ref.FloatRef downXState;
    public final Ref.FloatRef downYState;
    public final Ref.IntRef startXState;
    public final Ref.IntRef startYState;
    public final Ref.IntRef startSizeState;
    /**
     * Fixed by the constructor, and onTouch switches on it.
     */
    public final int mode;

    public WindowDragTouchListener(CompassBubble owner, Ref.FloatRef downXState, Ref.FloatRef downYState,
            Ref.IntRef startXState, Ref.IntRef startYState, Ref.IntRef startSizeState,
            Ref.BooleanRef resizingState) {
        this.mode = 0;
        this.owner = owner;
        this.downXState = downXState;
        this.downYState = downYState;
        this.startXState = startXState;
        this.startYState = startYState;
        this.startSizeState = startSizeState;
        this.resizingState = resizingState;
    }

    /**
     * The parameter names don't match their use in mode 1. startXState holds the screen width and
     * startYState the screen height. startSizeState holds the window's start x, and the last
     * argument holds its start y.
     */
    public WindowDragTouchListener(SpeedPanel owner, Ref.IntRef startXState, Ref.IntRef startYState,
            Ref.FloatRef downXState, Ref.FloatRef downYState, Ref.IntRef startSizeState,
            Ref.IntRef startYSizeState) {
        this.mode = 1;
        this.owner = owner;
        this.startXState = startXState;
        this.startYState = startYState;
        this.downXState = downXState;
        this.downYState = downYState;
        this.startSizeState = startSizeState;
        this.resizingState = startYSizeState;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 1: {
                SpeedPanel panel = (SpeedPanel) owner;
                Ref.IntRef startYRef = (Ref.IntRef) resizingState;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                Intrinsics.checkNotNullParameter(startXState, "$screenW");
                Intrinsics.checkNotNullParameter(startYState, "$screenH");
                Intrinsics.checkNotNullParameter(downXState, "$downX");
                Intrinsics.checkNotNullParameter(downYState, "$downY");
                Intrinsics.checkNotNullParameter(startSizeState, "$startX");
                Intrinsics.checkNotNullParameter(startYRef, "$startY");
                int action = event.getActionMasked();
                WindowManager.LayoutParams params = panel.layoutParams;
                // Only down (0) and move (2) do anything; every action still returns true, so the
                // panel keeps receiving the whole gesture.
                if (action != 0) {
                    if (action == 2) {
                        // The furthest x that keeps the panel fully on screen, floored at 0 when
                        // the panel is wider than the screen; a 1080 px screen and a 300 px panel
                        // give 780.
                        int maxX = startXState.element - panel.container.getWidth();
                        if (maxX < 0) {
                            maxX = 0;
                        }
                        int maxY = startYState.element - panel.container.getHeight();
                        if (maxY < 0) {
                            maxY = 0;
                        }
                        // The new x is the start x plus the finger's raw travel, passed to
                        // RangesKt.coerceIn with 0 and maxX. A start of 100, a down at raw 200 and a finger
                        // now at 260 give 160.
                        params.x = RangesKt.coerceIn(startSizeState.element + ((int) (event.getRawX() - downXState.element)), 0, maxX);
                        params.y = RangesKt.coerceIn(startYRef.element + ((int) (event.getRawY() - downYState.element)), 0, maxY);
                        // When the panel isn't attached, only params change; any exception from
                        // updateViewLayout goes to ResultKt.createFailure.
                        if (panel.attached) {
                            try {
                                panel.getWindowManager().updateViewLayout(panel.container, params);
                            } catch (Throwable th) {
                                ResultKt.createFailure(th);
                            }
                        }
                    }
                } else {
                    // The screen size is read again on every down, so each drag uses the size
                    // current at its start.
                    Point screenSize = panel.getScreenSize();
                    startXState.element = screenSize.x;
                    startYState.element = screenSize.y;
                    downXState.element = event.getRawX();
                    downYState.element = event.getRawY();
                    startSizeState.element = params.x;
                    startYRef.element = params.y;
                }
                return true;
            }
            case 0: {
                CompassBubble panel = (CompassBubble) owner;
                Ref.BooleanRef resizing = (Ref.BooleanRef) resizingState;
                Intrinsics.checkNotNullParameter(panel, "this$0");
                Intrinsics.checkNotNullParameter(downXState, "$downX");
                Intrinsics.checkNotNullParameter(downYState, "$downY");
                Intrinsics.checkNotNullParameter(startXState, "$startX");
                Intrinsics.checkNotNullParameter(startYState, "$startY");
                Intrinsics.checkNotNullParameter(startSizeState, "$startSize");
                Intrinsics.checkNotNullParameter(resizing, "$resizing");
                // Outside edit mode, false leaves the touch to the view's normal handling.
                if (!panel.editMode) {
                    return false;
                }
                int action = event.getActionMasked();
                WindowManager.LayoutParams params = panel.layoutParams;
                switch (action) {
                    case 0: {
                        downXState.element = event.getRawX();
                        downYState.element = event.getRawY();
                        // The start position and width are captured at the down, so each move is
                        // computed from the gesture's start rather than added up step by step.
                        startXState.element = params.x;
                        startYState.element = params.y;
                        startSizeState.element = params.width;
                        int[] location = new int[2];
                        View container = panel.container;
                        // The corner test compares raw screen coordinates with the container's
                        // right and bottom edges minus panel.dp(40), using its on-screen location
                        // from this call.
                        container.getLocationOnScreen(location);
                        // A touch starting in the bottom-right corner resizes instead of moving.
                        resizing.element = event.getRawX() > ((float) ((location[0] + container.getWidth()) - panel.dp(40.0f)))
                                && event.getRawY() > ((float) ((location[1] + container.getHeight()) - panel.dp(40.0f)));
                        return true;
                    }
                    case 2: {
                        if (resizing.element) {
                            float dx = event.getRawX() - downXState.element;
                            // Resizing averages the horizontal and vertical travel, so a drag of
                            // 40 right and 20 down changes the size by 30.
                            float delta = ((event.getRawY() - downYState.element) + dx) / 2.0f;
                            // Width and height get the same value, so resizing keeps the panel
                            // square; the bounds panel.dp(72) and panel.dp(320) go to RangesKt.coerceIn
                            // with it.
                            params.height = params.width = RangesKt.coerceIn((int) (startSizeState.element + delta), panel.dp(72.0f), panel.dp(320.0f));
                        } else {
                            // Unlike mode 1, moving in this mode sets x and y with no screen
                            // bound.
                            params.x = startXState.element + ((int) (event.getRawX() - downXState.element));
                            params.y = startYState.element + ((int) (event.getRawY() - downYState.element));
                        }
                        panel.updateLayout();
                        return true;
                    }
                    case 1:
                    case 3: {
                        // Every release or cancel in edit mode saves the current bounds, even
                        // after a tap with no movement.
                        int x = params.x;
                        int y = params.y;
                        int width = params.width;
                        int height = params.height;
                        Context context = panel.hostService;
                        Intrinsics.checkNotNullParameter(context, "c");
                        // apply() writes the four values to the shared preferences without
                        // blocking the touch thread.
                        context.getSharedPreferences("lanren_prefs", 0).edit().putInt("direction_x", x).putInt("direction_y", y).putInt("direction_w", width).putInt("direction_h", height).apply();
                        return true;
                    }
                    default:
                        // Other actions, such as extra pointers, return false.
                        return false;
                }
            }
            default:
                return false;
        }

    }

}
