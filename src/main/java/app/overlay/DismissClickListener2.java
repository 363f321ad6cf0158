package app.overlay;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Both mode values behave the same; mode only changes where the method returns.
 */
public final class DismissClickListener2 implements View.OnClickListener {
    public final int mode;
    public final i2.a_2 action;
    public final j2.j_2 dismissed;
    public final WindowManager windowManager;
    public final FrameLayout rootLayout;

    /**
     * dismissed is stored by reference, so this flag object is shared with the code that built the
     * listener.
     */
    public DismissClickListener2(i2.a_2 callback, j2.j_2 booleanRef, WindowManager windowManager, FrameLayout frameLayout, int mode) {
        this.mode = mode;
        this.action = callback;
        this.dismissed = booleanRef;
        this.windowManager = windowManager;
        this.rootLayout = frameLayout;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        i2.a_2 action = this.action;
        FrameLayout frameLayout = this.rootLayout;
        WindowManager windowManager = this.windowManager;
        j2.j_2 booleanRef = this.dismissed;
        switch (mode) {
            case 0:
                w1.c_2.r(booleanRef, "$dismissed");
                w1.c_2.r(windowManager, "$wm");
                w1.c_2.r(frameLayout, "$root");
                // The optional action runs only after this call, and only when it is non-null, so
                // passing a null action is allowed.
                androidx.lifecycle.d0_2.j(booleanRef, windowManager, frameLayout);
                if (action != null) {
                    action.a();
                }
                return;
            default:
                w1.c_2.r(booleanRef, "$dismissed");
                w1.c_2.r(windowManager, "$wm");
                w1.c_2.r(frameLayout, "$root");
                androidx.lifecycle.d0_2.j(booleanRef, windowManager, frameLayout);
                if (action != null) {
                    action.a();
                    return;
                }
                return;
        }
    }
}
