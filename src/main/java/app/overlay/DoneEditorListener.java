package app.overlay;

import android.app.Service;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import callbacks.Callback;
import callbacks.Listener;

/**
 * Reacts to the keyboard action key of an edit field and forwards all the captured state in one
 * call.
 */
public final class DoneEditorListener implements TextView.OnEditorActionListener {
    public final EditText edit;

    public final boolean autoHide;

    public final Listener onOk;

    public final j2.j_2 dismissed;

    public final Service service;

    public final Callback onDismiss;

    public final WindowManager windowManager;

    public final FrameLayout root;

    public DoneEditorListener(EditText edit, boolean autoHide, Listener onOk, j2.j_2 dismissed, Service service, Callback onDismiss, WindowManager windowManager, FrameLayout root) {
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
        Callback onDismiss = this.onDismiss;
        EditText edit = this.edit;
        w1.c_2.r(edit, "$edit");
        Listener onOk = this.onOk;
        w1.c_2.r(onOk, "$onOk");
        j2.j_2 dismissed = this.dismissed;
        w1.c_2.r(dismissed, "$dismissed");
        Service service = this.service;
        w1.c_2.r(service, "$service");
        WindowManager wm = this.windowManager;
        w1.c_2.r(wm, "$wm");
        FrameLayout root = this.root;
        w1.c_2.r(root, "$root");

        // Only IME actions 2 (go), 3 (search) and 6 (done) are handled. Any other action returns
        // false so the default editor behaviour still applies.
        if (id != 2 && id != 3 && id != 6) {
            return false;
        }
        androidx.lifecycle.d0_2.h(edit, autoHide, onOk, dismissed, service, onDismiss, wm, root);
        return true;
    }
}
