/*
 * Wraps an action as a no-argument callback: invoking it asks the host FloatingBar to scheduleDim
 * and then runs the wrapped action, returning Unit. The mode field picks a switch branch, but
 * every branch runs the same two steps in the same order.
 */
package app.overlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// 无参回调的闭包形式
public final class ActionRunner extends Lambda implements Function0 {
    public final int mode;
    public final FloatingBar host;
    public final Function0 action;

    public ActionRunner(FloatingBar host, OverlayAction action, int mode) {
        super(0);
        this.mode = mode;
        this.host = host;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                runActions();
                return unit;
            default:
                runActions();
                return unit;
        }
    }

    /**
     * The dim is requested before the action runs, so whatever the action does to the host happens
     * after that request; the action's own return value is discarded.
     */
    public final void runActions() {
        int mode = this.mode;
        Function0 action = this.action;
        FloatingBar host = this.host;
        switch (mode) {
            case 0:
            {
                host.scheduleDim();
                action.invoke();
                return;
            }
            default:
            {
                host.scheduleDim();
                action.invoke();
                return;
            }
        }
    }
}
