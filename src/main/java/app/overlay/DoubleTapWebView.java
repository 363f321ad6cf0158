/*
 * Detects double taps on a WebView by watching each gesture's down event before the page sees it.
 * The tap fields keep the last down's time and position. A down close enough in time and place to
 * the previous one is swallowed, and its normalized position goes to onDoubleTap. tapConsumed then
 * swallows the rest of that gesture up to its up or cancel.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that treats a second tap 40 to 300 ms after the first, within the tap slop, as a double tap.
 * The double tap is consumed and reported with its position relative to the view size.
 */
public final class DoubleTapWebView extends WebView {

    public final float tapSlop;
    public long lastTapTime;
    public float lastTapX;
    public float lastTapY;
    public boolean tapConsumed;

    public final Function2 onDoubleTap;

    public DoubleTapWebView(Context context, PaintOrScriptAction onDoubleTap) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.onDoubleTap = onDoubleTap;
        // 28 density-independent pixels in physical pixels; at density 2.0 the slop is 56 px in
        // each axis.
        this.tapSlop = 28f * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Intrinsics.checkNotNullParameter(ev, "ev");
        switch (ev.getActionMasked()) {
            case 0:
                long dt = ev.getEventTime() - lastTapTime;
                // dt is measured from the last recorded down, so a slow first tap still qualifies
                // if the downs are close. The 40 ms floor rejects downs that come almost together.
                boolean candidate = dt >= 40 && dt < 301;
                if (candidate && Math.abs(ev.getX() - lastTapX) < tapSlop
                        && Math.abs(ev.getY() - lastTapY) < tapSlop) {
                    tapConsumed = true;
                    // Zeroing the time makes the next down's dt as large as the event clock, so a
                    // third quick tap starts a new pair instead of firing again.
                    lastTapTime = 0;
                    // The position becomes a fraction of the view size, with a floor of 1 to avoid
                    // dividing by zero before layout; x 540 on a width of 1080 gives 0.5.
                    float nx = ev.getX() / (getWidth() < 1 ? 1 : getWidth());
                    float ny = ev.getY() / (getHeight() < 1 ? 1 : getHeight());
                    onDoubleTap.invoke(Float.valueOf(nx), Float.valueOf(ny));
                    return true;
                }
                lastTapTime = ev.getEventTime();
                lastTapX = ev.getX();
                lastTapY = ev.getY();
                break;
            case 1:
            case 3:
                // The up or cancel that ends a swallowed gesture is swallowed too, and clears the
                // flag for the next gesture.
                if (tapConsumed) {
                    tapConsumed = false;
                    return true;
                }
                break;
        }
        // While tapConsumed is set, move events also return true here and never reach the WebView.
        return tapConsumed || super.dispatchTouchEvent(ev);
    }
}
