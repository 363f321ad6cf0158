package app.overlay;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import app.callback.Listener;

/**
 * Click handler for one item of a picker shown in its own window.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final j2.j_2 dismissed;
    public final int itemIndex;
    public final Listener onPick;
    public final FrameLayout root;
    public final WindowManager windowManager;

    public DismissClickListener(Listener onPick, int i, j2.j_2 dismissed, WindowManager windowManager, FrameLayout root) {
        this.onPick = onPick;
        this.itemIndex = i;
        this.dismissed = dismissed;
        this.windowManager = windowManager;
        this.root = root;
    }

    @Override
    public final void onClick(View view) {
        Listener onPick = this.onPick;
        w1.c_2.r(onPick, "$onPick");
        j2.j_2 dismissed = this.dismissed;
        w1.c_2.r(dismissed, "$dismissed");
        WindowManager wm = this.windowManager;
        w1.c_2.r(wm, "$wm");
        FrameLayout root = this.root;
        w1.c_2.r(root, "$root");
        // dismissed, the window manager and root go to d0_2.j before onPick runs. onPick then
        // receives this item's index.
        androidx.lifecycle.d0_2.j(dismissed, wm, root);
        onPick.invoke(Integer.valueOf(this.itemIndex));
    }
}
