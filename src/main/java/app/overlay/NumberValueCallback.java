/*
 * Turns the string returned by a WebView script evaluation into a whole number for callback. It
 * trims surrounding double quotes, parses the rest as a double and truncates a positive result to
 * long. Anything else falls back to the owner's rateOverride, truncated, or to 0 when that is
 * null.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;

import android.webkit.ValueCallback;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class NumberValueCallback implements ValueCallback<String> {
    public final Function1 callback;
    public final FloatingBrowser owner;

    public NumberValueCallback(Function1 listener, FloatingBrowser floatingBrowser) {
        this.callback = listener;
        this.owner = floatingBrowser;
    }

    @Override
    public final void onReceiveValue(String raw) {
        Function1 callback = this.callback;
        FloatingBrowser owner = this.owner;
        Intrinsics.checkNotNullParameter(callback, "$cb");
        Intrinsics.checkNotNullParameter(owner, "this$0");
        double parsed;
        if (raw != null) {
            // evaluateJavascript results are JSON, so a string result arrives quoted: "2.5"
            // becomes 2.5.
            String unquoted = StringsKt.trim(raw, '"');
            if (unquoted != null) {
                Double number;
                try {
                    if (StringsKt.toDoubleOrNull(unquoted) != null) {
                        number = Double.parseDouble(unquoted);
                    } else {
                        number = null;
                    }
                } catch (NumberFormatException e) {
                    number = null;
                }
                if (number != null) {
                    parsed = number;
                } else {
                    parsed = -1.0;
                }
            } else {
                parsed = -1.0;
            }
        } else {
            parsed = -1.0;
        }
        // Falls back to the override when the page gives no positive number
        long result;
        // Results such as null, 0 or -3 all fail this test and take the fallback.
        if (parsed > 0.0) {
            // Truncates toward zero: 2.7 becomes 2, and 0.5 becomes 0 even though it passed the
            // positive test.
            result = (long) parsed;
        } else {
            Double rateOverride = owner.rateOverride;
            result = rateOverride != null ? (long) rateOverride.doubleValue() : 0L;
        }
        callback.invoke(result);
    }
}
