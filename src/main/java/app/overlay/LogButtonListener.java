/*
 * Click handler for the two log overlay buttons: classId 0 clears Logger's line list, adds one
 * entry noting the clear and refreshes the overlay; any other id hides it.
 */
package app.overlay;

import android.view.View;

import app.nav.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class LogButtonListener implements View.OnClickListener {
    public final int classId;
    public final LogOverlay owner;
    public LogButtonListener(LogOverlay lo, int classId) {
        this.classId = classId; this.owner = lo;
    }
    @Override
    public final void onClick(View v) {
        switch (classId) {
            case 0:
                // Clear logs
                LogOverlay lo = owner;
                Intrinsics.checkNotNullParameter(lo, "this$0");
                // Holding the Logger.instance lock across both calls keeps other code locking it
                // from running between the clear and the new entry.
                synchronized (Logger.instance) {
                    Logger.lines.clear();
                    Logger.log("I", "日志已清空");
                }
                lo.refresh();
                break;
            default:
                // Close overlay
                LogOverlay lo2 = owner;
                Intrinsics.checkNotNullParameter(lo2, "this$0");
                lo2.hide();
                break;
        }
    }
}
