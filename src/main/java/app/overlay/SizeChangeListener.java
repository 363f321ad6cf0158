/*
 * Layout listener that calls owner.updateMask only when the view's width or height differs from
 * before; a pure move, such as shifting left and right by 10 with the same size, leaves the mask
 * alone.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public final class SizeChangeListener implements View.OnLayoutChangeListener {
    public final FloatingBrowser owner;

    public SizeChangeListener(FloatingBrowser owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        FloatingBrowser owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        int newWidth = right - left;
        int newHeight = bottom - top;
        int oldWidth = oldRight - oldLeft;
        int oldHeight = oldBottom - oldTop;

        if (newWidth != oldWidth || newHeight != oldHeight) {
            owner.updateMask();
        }
    }
}
