package app.overlay;

import android.view.View;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ActionClickListener implements View.OnClickListener {
    public final Function0 action;
    public final Object target;
    public final int kind;

    public ActionClickListener(Object obj, Function0 action, int kind) {
        this.kind = kind;
        this.target = obj;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Function0 action = this.action;
        Object object = this.target;
        // Kinds 0 and 1 expect a FloatingBar target and restart its dimming before the action; any
        // other kind expects a Ref.BooleanRef and runs the action only while it is false.
        switch (kind) {
            case 0: {
                FloatingBar floatingBar = (FloatingBar)object;
                floatingBar.scheduleDim();
                action.invoke();
                return;
            }
            case 1: {
                FloatingBar floatingBar = (FloatingBar)object;
                floatingBar.scheduleDim();
                action.invoke();
                return;
            }
            default: 
        }
        Ref.BooleanRef booleanRef = (Ref.BooleanRef)object;
        if (!booleanRef.element) {
            action.invoke();
        }
    }
}
