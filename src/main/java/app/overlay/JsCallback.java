/*
 * Receives the string a WebView script evaluation hands back and writes it to the log under a
 * fixed tag.
 */
package app.overlay;

import android.util.Log;
import android.webkit.ValueCallback;

/**
 * Logs the result of the fullscreen script to Logcat.
 */
public final class JsCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object result) {
        Log.i("LanrenFS", "ensureWebFullscreen -> " + ((String) result));
    }
}
