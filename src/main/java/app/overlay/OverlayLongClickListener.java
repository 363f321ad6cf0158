/*
 * Long-press handler for the floating bar, driving the OverlayService behind owner.actions. Each
 * kind first restarts the bar's dim timer. Kind 0 opens settings, kind 1 closes every overlay by
 * stopping the service, and any other kind starts a recording. Every branch returns true, which
 * consumes the long press so Android does not also deliver a click.
 */
package app.overlay;

import android.app.Service;
import android.view.View;

import util.DisplayUtils;

import com.dorlarel.phone.OverlayService;
import kotlin.jvm.internal.Intrinsics;

public final class OverlayLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final FloatingBar owner;

    public OverlayLongClickListener(FloatingBar owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        int kind = this.kind;
        FloatingBar owner = this.owner;
        boolean result = false;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.scheduleDim();
                ((OverlayService) owner.actions).openSettings(0);
                result = true;
                break;
            case 1:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.scheduleDim();
                Service service = (OverlayService) owner.actions;
                DisplayUtils.showToast(service, "已关闭所有浮窗");
                // The toast is posted before stopSelf so it is shown through the service while it
                // is still running.
                service.stopSelf();
                result = true;
                break;
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.scheduleDim();
                OverlayService actions = (OverlayService) owner.actions;
                // A recording already in progress is left alone. Otherwise the click loop is
                // stopped first, so the two do not run together.
                if (!actions.recording) {
                    actions.stopClickLoop();
                    actions.startRecording();
                }
                result = true;
                break;
        }
        return result;
    }
}
