/*
 * Dialog button handler that starts a background unbind through CardTask mode 2 on a new thread.
 * It is guarded by the activity's notificationRequested flag, so clicks made while the flag is
 * true do nothing.
 */
package app.ui;

import android.content.DialogInterface;

import com.dorlarel.phone.MainActivity;

import util.DisplayUtils;

// ----- 点击「解绑」：未在请求中时后台发起解绑请求 -----
public final class UnbindClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String card;

    public UnbindClickListener(MainActivity activity, String str) {
        this.activity = activity;
        this.card = str;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        MainActivity activity = this.activity;
        String card = this.card;
        // This listener sets the flag but never clears it; until something else resets it, later
        // unbind clicks are ignored.
        if (!activity.notificationRequested) {
            activity.notificationRequested = true;
            DisplayUtils.showToast(activity, "正在请求解绑…");
            new Thread(new CardTask(activity, card, 2)).start();
        }
    }
}
