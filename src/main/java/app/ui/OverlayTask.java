package app.ui;

import android.view.View;

import app.overlay.AiRegionView;
import kotlin.jvm.functions.Function0;

// ----- AI 的取帧区域（屏幕坐标 left, top, right, bottom）：0 视频里的 AI 识别圆；其他 视图本身（方向气泡） -----
public final class OverlayTask implements Function0<int[]> {
    public final View view;
    public final int kind;

    public OverlayTask(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final int[] invoke() {
        View view = this.view;
        if (view == null || !view.isAttachedToWindow()) {
            return new int[]{0, 0, 0, 0};
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        switch (this.kind) {
            case 0: {
                AiRegionView region = (AiRegionView) view;
                int left = at[0] + (int) region.offsetX;
                int top = at[1] + (int) region.offsetY;
                return new int[]{left, top, left + (int) region.circleSize, top + (int) region.circleSize};
            }
            default:
                return new int[]{at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()};
        }
    }
}
