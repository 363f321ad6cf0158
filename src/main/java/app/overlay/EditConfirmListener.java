package app.overlay;

import android.app.Service;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Captures everything the confirm step needs when it is built; all six values go to Dialogs.cancel in one
 * call on each click. The dismissed flag object is stored by reference, so it is shared with the
 * creator.
 */
public final class EditConfirmListener implements View.OnClickListener {
    public final Ref.BooleanRef dismissed;
    public final Service service;
    public final Function0 action;
    public final EditText edit;
    public final WindowManager windowManager;
    public final FrameLayout rootLayout;

    public EditConfirmListener(Ref.BooleanRef dismissed, Service service, Function0 action, EditText edit, WindowManager windowManager, FrameLayout rootLayout) {
        this.dismissed = dismissed;
        this.service = service;
        this.action = action;
        this.edit = edit;
        this.windowManager = windowManager;
        this.rootLayout = rootLayout;
    }

    @Override
    public final void onClick(View view) {
        Function0 action = this.action;
        Ref.BooleanRef booleanRef = this.dismissed;
        Intrinsics.checkNotNullParameter(booleanRef, "$dismissed");
        Service service = this.service;
        Intrinsics.checkNotNullParameter(service, "$service");
        EditText edittext = this.edit;
        Intrinsics.checkNotNullParameter(edittext, "$edit");
        WindowManager windowManager = this.windowManager;
        Intrinsics.checkNotNullParameter(windowManager, "$wm");
        FrameLayout frameLayout = this.rootLayout;
        Intrinsics.checkNotNullParameter(frameLayout, "$root");
        Dialogs.cancel(booleanRef, service, action, edittext, windowManager, frameLayout);
    }
}
