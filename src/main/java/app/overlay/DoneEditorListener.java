/*
 * Forwards an IME action on an overlay text field to Dialogs.submit. The constructor captures
 * everything that call needs: the field, the auto-hide flag, the OK callback, a shared dismissed
 * flag, the service, the window manager and the root layout. onEditorAction hands all of it over
 * unchanged when the action is Go, Search or Done.
 */
package app.overlay;

import android.app.Service;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;


public final class DoneEditorListener implements TextView.OnEditorActionListener {
    public final EditText edit;

    public final boolean autoHide;

    public final Function1 onOk;

    /**
     * Held by reference, so a change that Dialogs.submit makes to this flag is seen by any other
     * code holding the same Ref.
     */
    public final Ref.BooleanRef dismissed;

    public final Service service;

    public final Function0 onDismiss;

    public final WindowManager windowManager;

    public final FrameLayout root;

    public DoneEditorListener(EditText edit, boolean autoHide, Function1 onOk, Ref.BooleanRef dismissed, Service service, Function0 onDismiss, WindowManager windowManager, FrameLayout root) {
        this.edit = edit;
        this.autoHide = autoHide;
        this.onOk = onOk;
        this.dismissed = dismissed;
        this.service = service;
        this.onDismiss = onDismiss;
        this.windowManager = windowManager;
        this.root = root;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        boolean autoHide = this.autoHide;
        Function0 onDismiss = this.onDismiss;
        EditText edit = this.edit;
        // Each captured value except autoHide and onDismiss is null-checked here, so onDismiss may
        // legitimately be null.
        Intrinsics.checkNotNullParameter(edit, "$edit");
        Function1 onOk = this.onOk;
        Intrinsics.checkNotNullParameter(onOk, "$onOk");
        Ref.BooleanRef dismissed = this.dismissed;
        Intrinsics.checkNotNullParameter(dismissed, "$dismissed");
        Service service = this.service;
        Intrinsics.checkNotNullParameter(service, "$service");
        WindowManager wm = this.windowManager;
        Intrinsics.checkNotNullParameter(wm, "$wm");
        FrameLayout root = this.root;
        Intrinsics.checkNotNullParameter(root, "$root");

        // Only EditorInfo action ids 2 (GO), 3 (SEARCH) and 6 (DONE) submit; returning false for
        // others leaves the event to default handling, while returning true after submit marks it
        // consumed.
        if (id != 2 && id != 3 && id != 6) {
            return false;
        }
        Dialogs.submit(edit, autoHide, onOk, dismissed, service, onDismiss, wm, root);
        return true;
    }
}
