/*
 * After an AlertDialog appears, widens its window to 58% of the screen width and lets the height
 * wrap its content. Both modes do the same work, and the mode only marks the caller: ResultHandler
 * passes 0 and CardTask passes 1. Any error is swallowed, and the dialog keeps its default size.
 */
package app.ui;

import kotlin.ResultKt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.dorlarel.phone.MainActivity;

import android.app.AlertDialog;

// ----- 弹窗显示后把宽度设为屏幕宽度的 58%，高度自适应 -----
public final class DialogWidthListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final MainActivity activity;
    public final AlertDialog dialog;

    public DialogWidthListener(MainActivity activity, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Dialog dialog = this.dialog;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                try {
                    // The window can be null, so the resize is skipped rather than failing.
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // On a screen 1080 px wide, 1080 × 0.58 = 626.4 truncates to 626 px; -2 is
                        // WRAP_CONTENT for the height.
                        window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.58F), -2);
                    }
                } catch (Throwable e) {
                    // createFailure only wraps the throwable, so a failed resize is silently
                    // ignored.
                    ResultKt.createFailure(e);
                }
                return;
            }
            default: {
                try {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.58F), -2);
                    }
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                return;
            }
        }
    }
}
