package app.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

// View.OnTouchListener 的闭包形式
public final class ResizeTouchListener implements View.OnTouchListener {
    public final j2.k_2 downX;
    public final j2.k_2 downY;
    public final j2.l startX;
    public final FloatingBrowser owner;
    public final j2.l startY;
    public final j2.l startW;
    public final j2.l startH;
    public final j2.j_2 resizing;

    public ResizeTouchListener(j2.k_2 downX, j2.k_2 downY, j2.l startX, FloatingBrowser owner, j2.l startY, j2.l startW, j2.l startH, j2.j_2 resizing) {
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
        j2.k_2 downX = this.downX;
        w1.c_2.r(downX, "$downX");
        j2.k_2 downY = this.downY;
        w1.c_2.r(downY, "$downY");
        j2.l startX = this.startX;
        w1.c_2.r(startX, "$startX");
        FloatingBrowser owner = this.owner;
        w1.c_2.r(owner, "this$0");
        j2.l startY = this.startY;
        w1.c_2.r(startY, "$startY");
        j2.l startW = this.startW;
        w1.c_2.r(startW, "$startW");
        j2.l startH = this.startH;
        w1.c_2.r(startH, "$startH");
        j2.j_2 resizing = this.resizing;
        w1.c_2.r(resizing, "$resizing");

        int action = event.getActionMasked();
        WindowManager.LayoutParams lp = owner.layoutParams;
        // Returns true on down, move, up and cancel so this view keeps receiving the rest of the
        // gesture; other actions are passed on.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    // Resize: the new size is the start size plus finger travel, never below 200dp
                    // wide or 130dp tall.
                    if (resizing.b) {
                        int rawX = (int) (event.getRawX() - downX.b + startW.b);
                        int minWidth = owner.dp(200.0F);
                        if (rawX < minWidth) rawX = minWidth;
                        lp.width = rawX;
                        int rawY = (int) (event.getRawY() - downY.b + startH.b);
                        int minHeight = owner.dp(130.0F);
                        int height = rawY < minHeight ? minHeight : rawY;
                        lp.height = height;
                    } else {
                        // Move: the window origin follows finger travel from where it was at press
                        // time.
                        lp.x = startX.b + (int) (event.getRawX() - downX.b);
                        lp.y = startY.b + (int) (event.getRawY() - downY.b);
                    }
                    // clampPosition runs after every change and before updateLayout, so the params
                    // are adjusted before they are applied.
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
            // Raw screen coordinates are used because the window moves under the finger;
            // view-relative ones would shift as it does.
            downX.b = event.getRawX();
            downY.b = event.getRawY();
            startX.b = lp.x;
            startY.b = lp.y;
            startW.b = lp.width;
            startH.b = lp.height;
            // 按在右下角 56dp 区域内时进入缩放模式
            resizing.b = event.getX() > ((float) (lp.width - owner.dp(56.0F))) && event.getY() > ((float) (lp.height - owner.dp(56.0F)));

            return true;
        }
    }
}
