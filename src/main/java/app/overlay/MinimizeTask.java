package app.overlay;

/** Posted by setMinimized once the bar or the logo is shown: keeps the window on screen at its new size. */
public final class MinimizeTask implements Runnable {
    public final FloatingBar bar;
    public final boolean minimized;
    public final int kind;

    public MinimizeTask(FloatingBar bar, boolean minimized, int kind) {
        this.bar = bar;
        this.minimized = minimized;
        this.kind = kind;
    }

    @Override
    public final void run() {
        bar.clampPosition();
        bar.updateLayout();
    }
}
