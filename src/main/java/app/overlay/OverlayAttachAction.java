/*
 * Holds the input field, focusable flag, attach callback, Ref.BooleanRef holder, overlay service, detach
 * callback, window manager and overlay layout. When a() is called it forwards all of them to
 * Dialogs.submit and returns Unit.INSTANCE.
 */
package app.overlay;

import android.app.Service;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class OverlayAttachAction extends Lambda implements Function0 {
    public final EditText inputField;
    public final boolean focusable;
    public final Function1 onAttach;
    public final Ref.BooleanRef controller;
    public final Service overlayService;
    public final Function0 onDetach;
    public final WindowManager windowManager;
    public final FrameLayout overlayLayout;

    public OverlayAttachAction(EditText inputField, boolean focusable, Function1 onAttach, Ref.BooleanRef controller, Service overlayService, Function0 onDetach, WindowManager windowManager, FrameLayout overlayLayout) {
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
    public final Object invoke() {
        // Every captured value is passed unchanged, and the order must match Dialogs.submit's parameters.
        // Two of them share the i2 callback family, so swapping them would still compile.
        Dialogs.submit(inputField, focusable, onAttach, controller, overlayService, onDetach, windowManager, overlayLayout);
        return Unit.INSTANCE;
    }
}
