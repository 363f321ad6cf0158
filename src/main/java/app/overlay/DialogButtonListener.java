/*
 * Click handler for an overlay dialog button: it calls Dialogs.dismiss with the shared dismissed
 * flag, the window manager and the root layout, then runs the optional callback. Both mode values
 * follow that same path.
 */
package app.overlay;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DialogButtonListener implements View.OnClickListener {
    public final int mode;
    public final Function0 action;
    /**
     * Held by reference, so the creator and every listener given the same ref object see one flag.
     */
    public final Ref.BooleanRef dismissed;
    public final WindowManager windowManager;
    public final FrameLayout rootLayout;

    public DialogButtonListener(Function0 callback, Ref.BooleanRef booleanRef, WindowManager windowManager, FrameLayout frameLayout, int mode) {
        this.mode = mode;
        this.action = callback;
        this.dismissed = booleanRef;
        this.windowManager = windowManager;
        this.rootLayout = frameLayout;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Function0 action = this.action;
        FrameLayout frameLayout = this.rootLayout;
        WindowManager windowManager = this.windowManager;
        Ref.BooleanRef booleanRef = this.dismissed;
        switch (mode) {
            case 0:
                // Each of the three captured values must be non-null, or Intrinsics throws before
                // anything is dismissed; only the callback may be null.
                Intrinsics.checkNotNullParameter(booleanRef, "$dismissed");
                Intrinsics.checkNotNullParameter(windowManager, "$wm");
                Intrinsics.checkNotNullParameter(frameLayout, "$root");
                // Dismissal runs before the callback, so the callback starts only after
                // Dialogs.dismiss has returned, and an exception thrown by dismiss means the
                // callback never runs.
                Dialogs.dismiss(booleanRef, windowManager, frameLayout);
                if (action != null) {
                    action.invoke();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(booleanRef, "$dismissed");
                Intrinsics.checkNotNullParameter(windowManager, "$wm");
                Intrinsics.checkNotNullParameter(frameLayout, "$root");
                Dialogs.dismiss(booleanRef, windowManager, frameLayout);
                if (action != null) {
                    action.invoke();
                    return;
                }
                return;
        }
    }
}
