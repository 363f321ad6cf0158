package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

import com.dorlarel.phone.MainActivity;

import core.CoreUtils;
import dialog.PromptDialog;

// ----- 弹窗显示后把宽度设为屏幕宽度的 58%，高度自适应 -----
public final class DialogWidthListener implements DialogInterface.OnShowListener {
    public final int mode;
    public final MainActivity activity;
    public final PromptDialog dialog;

    public DialogWidthListener(MainActivity activity, PromptDialog dialog, int mode) {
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
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.58F), -2);
                    }
                } catch (Throwable e) {
                    CoreUtils.createFailure(e);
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
                    CoreUtils.createFailure(e);
                }
                return;
            }
        }
    }
}
