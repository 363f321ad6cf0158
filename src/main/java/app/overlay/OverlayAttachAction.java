/*
 * Holds the input field, focusable flag, attach callback, j2.j_2 holder, overlay service, detach
 * callback, window manager and overlay layout. When a() is called it forwards all of them to
 * androidx.lifecycle.d0_2.h and returns z1.g_2.a.
 */
package app.overlay;

import android.app.Service;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public final class OverlayAttachAction extends j2.h_2 implements i2.a_2 {
    public final EditText inputField;
    public final boolean focusable;
    public final i2.l onAttach;
    public final j2.j_2 controller;
    public final Service overlayService;
    public final i2.a_2 onDetach;
    public final WindowManager windowManager;
    public final FrameLayout overlayLayout;

    public OverlayAttachAction(EditText inputField, boolean focusable, i2.l onAttach, j2.j_2 controller, Service overlayService, i2.a_2 onDetach, WindowManager windowManager, FrameLayout overlayLayout) {
        super(0);
        this.inputField = inputField;
        this.focusable = focusable;
        this.onAttach = onAttach;
        this.controller = controller;
        this.overlayService = overlayService;
        this.onDetach = onDetach;
        this.windowManager = windowManager;
        this.overlayLayout = overlayLayout;
    }

    @Override
    public final Object a() {
        // Every captured value is passed unchanged, and the order must match d0_2.h's parameters.
        // Two of them share the i2 callback family, so swapping them would still compile.
        androidx.lifecycle.d0_2.h(inputField, focusable, onAttach, controller, overlayService, onDetach, windowManager, overlayLayout);
        return z1.g_2.a;
    }
}
