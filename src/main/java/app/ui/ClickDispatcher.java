/*
 * Adapts a Kotlin no-argument callback to a view click listener; mode is stored but onClick
 * ignores it and always invokes the callback.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * View 点击监听：每种 mode 都只是执行回调。
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Function0 callback;

    public ClickDispatcher(int mode, Function0 callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        callback.invoke();
    }
}
