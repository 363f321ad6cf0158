package app.ui;

import android.view.View;

import functions.Callback;

/**
 * View 点击监听：每种 mode 都只是执行回调。
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Callback callback;

    public ClickDispatcher(int mode, Callback callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        callback.invoke();
    }
}
