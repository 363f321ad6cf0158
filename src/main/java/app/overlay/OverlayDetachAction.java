/*
 * Holds the detach callback, overlay service, back callback, text field, window manager and
 * overlay button. When a() is called it passes all of them to androidx.lifecycle.d0_2.g and
 * returns z1.g_2.a.
 */
package app.overlay;

import android.app.Service;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public final class OverlayDetachAction extends j2.h_2 implements i2.a_2 {
    public final j2.j_2 onDetach;
    public final Service overlayService;
    public final i2.a_2 onBack;
    public final EditText host;
    public final WindowManager windowManager;
    public final FrameLayout overlayButton;

    public OverlayDetachAction(j2.j_2 onDetach, Service overlayService, i2.a_2 onBack, EditText host, WindowManager windowManager, FrameLayout overlayButton) {
        super(0);
        this.onDetach = onDetach;
        this.overlayService = overlayService;
        this.onBack = onBack;
        this.host = host;
        this.windowManager = windowManager;
        this.overlayButton = overlayButton;
    }

    @Override
    public final Object a() {
        // The argument order must match d0_2.g's parameters. Several share types, so a swap would
        // still compile.
        androidx.lifecycle.d0_2.g(onDetach, overlayService, onBack, host, windowManager, overlayButton);
        return z1.g_2.a;
    }
}
