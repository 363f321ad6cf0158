/*
 * Turns a string result into a boolean for the callback passed to the constructor: "1" invokes it
 * with true, "0" with false, and any other value invokes nothing.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;

import android.webkit.ValueCallback;

import kotlin.text.StringsKt;
import app.ui.FavoriteDialogTask;
import kotlin.jvm.functions.Function1;

public final class BooleanCallback implements ValueCallback {
    public final Function1 callback;

    public BooleanCallback(FavoriteDialogTask favoriteDialogTask) {
        this.callback = favoriteDialogTask;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String value;
        String str = (String)obj;
        if (str != null) {
            // Surrounding double quotes are stripped first, so a quoted "1" still matches; a null
            // result matches neither value, and a null callback is never invoked.
            value = StringsKt.trim(str, '\"');
        } else {
            value = null;
        }

        boolean one = Intrinsics.areEqual("1", value);
        Function1 restore = this.callback;

        if (one) {
            if (restore != null) {
                restore.invoke(true);
            }
        } else if (Intrinsics.areEqual("0", value) && restore != null) {
            restore.invoke(false);
        }
    }
}
