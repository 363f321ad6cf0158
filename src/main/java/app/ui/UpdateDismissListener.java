/*
 * When the update dialog closes, runs the deferred callback only if no update was started and no
 * other path has finished. It sets finished before invoking, so the callback runs once. For
 * example, tapping "later" dismisses the dialog with both flags false, so the callback runs;
 * tapping "update now" sets startedUpdate first, so this listener does nothing.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

// ----- 更新弹窗被关闭：既未开始更新也未结束时，执行一次回调 -----
public final class UpdateDismissListener implements DialogInterface.OnDismissListener {
    public final Ref.BooleanRef startedUpdate;
    public final Ref.BooleanRef finished;
    public final Function0 runAfterDismiss;

    public UpdateDismissListener(Ref.BooleanRef booleanRef, Ref.BooleanRef booleanRef2, Function0 callback) {
        this.startedUpdate = booleanRef;
        this.finished = booleanRef2;
        this.runAfterDismiss = callback;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        Ref.BooleanRef booleanRef = this.startedUpdate;
        Ref.BooleanRef booleanRef2 = this.finished;
        if (!booleanRef.element && !booleanRef2.element) {
            booleanRef2.element = true;
            Function0 callback = this.runAfterDismiss;
            if (callback != null) {
                callback.invoke();
            }
        }
    }
}
