/*
 * Adapts a dialog item click to a one-argument function, passing the clicked position i boxed as
 * an Integer; the dialog itself is not passed on.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

import android.content.DialogInterface;

// DialogInterface.OnClickListener 的闭包形式
public final class PickClickListener implements DialogInterface.OnClickListener {
    public final Function1 onPick;

    public PickClickListener(Function1 onPick) {
        this.onPick = onPick;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Function1 onPick = this.onPick;
        Intrinsics.checkNotNullParameter(onPick, "$onPick");
        onPick.invoke(i);
    }
}
