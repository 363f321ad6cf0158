/*
 * Moves or resizes the FloatingBrowser window by dragging. A down snapshots the pointer's screen
 * position and the window's layout params into the shared refs and decides between move and
 * resize; each move derives new params from those snapshots, then calls clampPosition and
 * updateLayout; up or cancel calls saveBounds. The params object is the owner's own and is changed
 * in place.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

// View.OnTouchListener 的闭包形式
public final class ResizeTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    public final Ref.IntRef startX;
    public final FloatingBrowser owner;
    public final Ref.IntRef startY;
    public final Ref.IntRef startW;
    public final Ref.IntRef startH;
    public final Ref.BooleanRef resizing;

    public ResizeTouchListener(Ref.FloatRef downX, Ref.FloatRef downY, Ref.IntRef startX, FloatingBrowser owner, Ref.IntRef startY, Ref.IntRef startW, Ref.IntRef startH, Ref.BooleanRef resizing) {
        this.downX = downX;
        this.downY = downY;
        this.startX = startX;
        this.owner = owner;
        this.startY = startY;
        this.startW = startW;
        this.startH = startH;
        this.resizing = resizing;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Ref.FloatRef downX = this.downX;
        Intrinsics.checkNotNullParameter(downX, "$downX");
        Ref.FloatRef downY = this.downY;
        Intrinsics.checkNotNullParameter(downY, "$downY");
        Ref.IntRef startX = this.startX;
        Intrinsics.checkNotNullParameter(startX, "$startX");
        FloatingBrowser owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Ref.IntRef startY = this.startY;
        Intrinsics.checkNotNullParameter(startY, "$startY");
        Ref.IntRef startW = this.startW;
        Intrinsics.checkNotNullParameter(startW, "$startW");
        Ref.IntRef startH = this.startH;
        Intrinsics.checkNotNullParameter(startH, "$startH");
        Ref.BooleanRef resizing = this.resizing;
        Intrinsics.checkNotNullParameter(resizing, "$resizing");

        // Action 0 is down, 1 up, 2 move and 3 cancel; these four return true so the view keeps
        // receiving the gesture, and any other action returns false.
        int action = event.getActionMasked();
        WindowManager.LayoutParams lp = owner.layoutParams;
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    if (resizing.element) {
                        // Size grows by the pointer's travel since down, with floors of
                        // owner.dp(200) wide and owner.dp(130) high and no ceiling here. For
                        // example startW 600, down at rawX 1000 and the pointer now at 900 gives
                        // width 500.
                        int rawX = (int) (event.getRawX() - downX.element + startW.element);
                        int minWidth = owner.dp(200.0F);
                        if (rawX < minWidth) rawX = minWidth;
                        lp.width = rawX;
                        int rawY = (int) (event.getRawY() - downY.element + startH.element);
                        int minHeight = owner.dp(130.0F);
                        int height = rawY < minHeight ? minHeight : rawY;
                        lp.height = height;
                    } else {
                        // Position is computed from the down snapshot rather than added to the
                        // current params, so rounding doesn't accumulate across move events.
                        lp.x = startX.element + (int) (event.getRawX() - downX.element);
                        lp.y = startY.element + (int) (event.getRawY() - downY.element);
                    }
                    // Clamping runs after either branch and before the params are applied.
                    owner.clampPosition();
                    owner.updateLayout();
                    return true;
                } else if (action != 3) {
                    return false;
                }
            }
            // 抬起或取消时保存窗口位置和大小
            owner.saveBounds();

            return true;
        } else {
            downX.element = event.getRawX();
            downY.element = event.getRawY();
            // These snapshots are the base every later move adds to, so a move that arrives
            // without its own down reuses the values left from the previous gesture.
            startX.element = lp.x;
            startY.element = lp.y;
            startW.element = lp.width;
            startH.element = lp.height;
            // 按在右下角 56dp 区域内时进入缩放模式
            resizing.element = event.getX() > ((float) (lp.width - owner.dp(56.0F))) && event.getY() > ((float) (lp.height - owner.dp(56.0F)));

            return true;
        }
    }
}
