package app.overlay;

import app.base.Unit;
import app.functions.Callback;
import app.refs.LambdaBase;

public final class SeekRetryAction extends LambdaBase implements Callback {
    public final LinkListPanel owner;
    public final int index;

    public SeekRetryAction(LinkListPanel panel, int i4) {
        super(0);
        this.owner = panel;
        this.index = i4;
    }

    @Override
    public final Object invoke() {
        LinkListPanel panel = this.owner;
        // The controller is hidden before the tab at index is shown.
        panel.controller.setVisible(false);
        panel.showTab(this.index);
        return Unit.INSTANCE;
    }
}
