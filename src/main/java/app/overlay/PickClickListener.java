package app.overlay;

import android.content.DialogInterface;

// DialogInterface.OnClickListener 的闭包形式
public final class PickClickListener implements DialogInterface.OnClickListener {
    public final i2.l onPick;

    public PickClickListener(i2.l onPick) {
        this.onPick = onPick;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        i2.l onPick = this.onPick;
        w1.c_2.r(onPick, "$onPick");
        // i is the clicked list position or button id, passed to onPick unchanged.
        onPick.d(i);
    }
}
