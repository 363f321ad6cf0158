/*
 * Click handler for one item of a choice list shown in a window. It closes that window through
 * Dialogs.dismiss and then reports the item's index to onPick. All collaborators are fixed at
 * construction.
 */
package app.overlay;

import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DismissClickListener implements View.OnClickListener {
    /**
     * A mutable boolean box: whatever Dialogs.dismiss stores in it is visible to every holder of
     * the same box.
     */
    public final Ref.BooleanRef dismissed;
    /**
     * Handed to onPick as a boxed Integer.
     */
    public final int itemIndex;
    public final Function1 onPick;
    public final FrameLayout root;
    public final WindowManager windowManager;

    public DismissClickListener(Function1 onPick, int i, Ref.BooleanRef dismissed, WindowManager windowManager, FrameLayout root) {
        this.onPick = onPick;
        this.itemIndex = i;
        this.dismissed = dismissed;
        this.windowManager = windowManager;
        this.root = root;
    }

    @Override
    public final void onClick(View view) {
        Function1 onPick = this.onPick;
        Intrinsics.checkNotNullParameter(onPick, "$onPick");
        Ref.BooleanRef dismissed = this.dismissed;
        Intrinsics.checkNotNullParameter(dismissed, "$dismissed");
        WindowManager wm = this.windowManager;
        Intrinsics.checkNotNullParameter(wm, "$wm");
        FrameLayout root = this.root;
        Intrinsics.checkNotNullParameter(root, "$root");
        // dismissed, the window manager and root go to Dialogs.dismiss before onPick runs. onPick then
        // receives this item's index.
        Dialogs.dismiss(dismissed, wm, root);
        onPick.invoke(Integer.valueOf(this.itemIndex));
    }
}
