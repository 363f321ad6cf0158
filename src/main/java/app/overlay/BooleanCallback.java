package app.overlay;

import android.webkit.ValueCallback;

import kotlin.text.StringsKt;
import app.ui.FavoriteDialogTask;
import callbacks.Listener;

/**
 * Receives a WebView script result, which arrives JSON-encoded, so a string comes wrapped in
 * quotes.
 */
public final class BooleanCallback implements ValueCallback {
    public final Listener callback;

    public BooleanCallback(FavoriteDialogTask favoriteDialogTask) {
        this.callback = favoriteDialogTask;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String value;
        String str = (String)obj;
        if (str != null) {
            value = StringsKt.trim(str, '\"');
        } else {
            value = null;
        }

        // The quote character is trimmed first, so a quoted 1 also matches. A null result, or
        // anything other than 1 or 0, leaves the listener uncalled.
        boolean one = w1.c_2.k("1", value);
        Listener restore = this.callback;

        if (one) {
            if (restore != null) {
                restore.accept(true);
            }
        } else if (w1.c_2.k("0", value) && restore != null) {
            restore.accept(false);
        }
    }
}
