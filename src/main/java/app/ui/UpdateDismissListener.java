package app.ui;

import android.content.DialogInterface;

import functions.Callback;
import util.BooleanHolder;

// ----- 更新弹窗被关闭：既未开始更新也未结束时，执行一次回调 -----
public final class UpdateDismissListener implements DialogInterface.OnDismissListener {
    public final BooleanHolder startedUpdate;
    public final BooleanHolder finished;
    public final Callback runAfterDismiss;

    public UpdateDismissListener(BooleanHolder booleanRef, BooleanHolder booleanRef2, Callback callback) {
        this.startedUpdate = booleanRef;
        this.finished = booleanRef2;
        this.runAfterDismiss = callback;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        BooleanHolder booleanRef = this.startedUpdate;
        BooleanHolder booleanRef2 = this.finished;
        if (!booleanRef.value && !booleanRef2.value) {
            booleanRef2.value = true;
            Callback callback = this.runAfterDismiss;
            if (callback != null) {
                callback.invoke();
            }
        }
    }
}
