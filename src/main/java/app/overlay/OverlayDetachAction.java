/*
 * Holds the detach callback, overlay service, back callback, text field, window manager and
 * overlay button. When invoke() is called it passes all of them to Dialogs.cancel and
 * returns Unit.INSTANCE.
 */
package app.overlay;

import android.app.Service;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class OverlayDetachAction extends Lambda implements Function0 {
    public final Ref.BooleanRef onDetach;
    public final Service overlayService;
    public final Function0 onBack;
    public final EditText host;
    public final WindowManager windowManager;
    public final FrameLayout overlayButton;

    public OverlayDetachAction(Ref.BooleanRef onDetach, Service overlayService, Function0 onBack, EditText host, WindowManager windowManager, FrameLayout overlayButton) {
        super(0);
        this.onDetach = onDetach;
        this.overlayService = overlayService;
        this.onBack = onBack;
        this.host = host;
        this.windowManager = windowManager;
        this.overlayButton = overlayButton;
    }

    @Override
    public final Object invoke() {
        // The argument order must match Dialogs.cancel's parameters. Several share types, so a swap would
        // still compile.
        Dialogs.cancel(onDetach, overlayService, onBack, host, windowManager, overlayButton);
        return Unit.INSTANCE;
    }
}
