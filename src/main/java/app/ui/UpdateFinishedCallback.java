package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

// ----- 更新流程结束：回调只执行一次 -----
public final class UpdateFinishedCallback implements Function0<Unit> {
    public final Ref.BooleanRef finished;
    public final Function0 callback;

    public UpdateFinishedCallback(Ref.BooleanRef finished, Function0 callback) {
        this.finished = finished;
        this.callback = callback;
    }

    @Override
    public final Unit invoke() {
        if (!this.finished.element) {
            this.finished.element = true;
            if (this.callback != null) {
                this.callback.invoke();
            }
        }
        return Unit.INSTANCE;
    }
}
