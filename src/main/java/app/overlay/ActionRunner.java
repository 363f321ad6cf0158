package app.overlay;

// 无参回调的闭包形式
public final class ActionRunner extends j2.h_2 implements i2.a_2 {
    public final int mode;
    public final FloatingBar host;
    public final i2.a_2 action;

    public ActionRunner(FloatingBar host, OverlayAction action, int mode) {
        super(0);
        this.mode = mode;
        this.host = host;
        this.action = action;
    }

    /**
     * Both mode cases run the same steps and return the same value, so mode does not change what a
     * call does.
     */
    @Override
    public final Object a() {
        z1.g_2 unit = z1.g_2.a;
        switch (mode) {
            case 0:
                runActions();
                return unit;
            default:
                runActions();
                return unit;
        }
    }

    public final void runActions() {
        int mode = this.mode;
        i2.a_2 action = this.action;
        FloatingBar host = this.host;
        switch (mode) {
            case 0:
            {
                // scheduleDim runs before the wrapped action, so it has already run even if the
                // action throws.
                host.scheduleDim();
                action.a();
                return;
            }
            default:
            {
                host.scheduleDim();
                action.a();
                return;
            }
        }
    }
}
