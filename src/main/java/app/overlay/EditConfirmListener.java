package app.overlay;

import android.app.Service;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Captures everything the confirm step needs when it is built; all six values go to d0_2.g in one
 * call on each click. The dismissed flag object is stored by reference, so it is shared with the
 * creator.
 */
public final class EditConfirmListener implements View.OnClickListener {
    public final j2.j_2 dismissed;
    public final Service service;
    public final i2.a_2 action;
    public final EditText edit;
    public final WindowManager windowManager;
    public final FrameLayout rootLayout;

    public EditConfirmListener(j2.j_2 dismissed, Service service, i2.a_2 action, EditText edit, WindowManager windowManager, FrameLayout rootLayout) {
        this.dismissed = dismissed;
        this.service = service;
        this.action = action;
        this.edit = edit;
        this.windowManager = windowManager;
        this.rootLayout = rootLayout;
    }

    @Override
    public final void onClick(View view) {
        i2.a_2 action = this.action;
        j2.j_2 booleanRef = this.dismissed;
        w1.c_2.r(booleanRef, "$dismissed");
        Service service = this.service;
        w1.c_2.r(service, "$service");
        EditText edittext = this.edit;
        w1.c_2.r(edittext, "$edit");
        WindowManager windowManager = this.windowManager;
        w1.c_2.r(windowManager, "$wm");
        FrameLayout frameLayout = this.rootLayout;
        w1.c_2.r(frameLayout, "$root");
        androidx.lifecycle.d0_2.g(booleanRef, service, action, edittext, windowManager, frameLayout);
    }
}
