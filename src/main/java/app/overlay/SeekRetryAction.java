/*
 * No-argument callback that sets the panel controller's running flag to false, then shows the tab
 * at the captured index, and returns Unit.
 */
package app.overlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SeekRetryAction extends Lambda implements Function0 {
    public final FloatingPanel owner;
    public final int index;

    public SeekRetryAction(FloatingPanel panel, int i4) {
        super(0);
        this.owner = panel;
        this.index = i4;
    }

    @Override
    public final Object invoke() {
        FloatingPanel panel = this.owner;
        panel.controller.setRunning(false);
        panel.showTab(this.index);
        return Unit.INSTANCE;
    }
}
