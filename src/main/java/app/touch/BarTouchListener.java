package app.touch;

import android.view.MotionEvent;
import android.view.View;

import app.overlay.FloatingBar;

/** Restarts the bar's dim timer when a touch lands on the bar itself; the touch goes on as usual. */
public final class BarTouchListener implements View.OnTouchListener {
    public final int kind;
    public final FloatingBar bar;

    public BarTouchListener(int kind, FloatingBar bar) {
        this.kind = kind;
        this.bar = bar;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            bar.scheduleDim();
        }
        return false;
    }
}
