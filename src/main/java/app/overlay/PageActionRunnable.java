/*
 * Runs one of four actions on a FloatingBrowser, chosen by the action code and using the string
 * captured at construction. Code 0 adds the finished page to history through AppHelper, and 1
 * passes the string to valueListener. Code 2 hands it to FloatingBrowser.handleValue, and any
 * other code passes it to textListener. A missing listener is skipped.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;
import app.refs.AppHelper;
import kotlin.text.StringsKt;

public final class PageActionRunnable implements Runnable {
    public final int action;
    public final FloatingBrowser owner;
    public final String value;

    public PageActionRunnable(FloatingBrowser floatingBrowser, String str, int i) {
        this.action = i;
        this.owner = floatingBrowser;
        this.value = str;
    }

    @Override
    public final void run() {
        int i = this.action;
        String str = this.value;
        FloatingBrowser floatingBrowser = this.owner;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(floatingBrowser, "this$0");
                Intrinsics.checkNotNullParameter(str, "$url");
                // Only record when the finished page is still the current one
                if (Intrinsics.areEqual(floatingBrowser.currentUrl, str)) {
                    String title = floatingBrowser.webView.getTitle();
                    // A null title becomes empty, then falls back to the kept title (pendingUrl). If that is
                    // blank too, the URL itself is the label.
                    if (title == null) {
                        title = "";
                    }
                    if (StringsKt.isBlank(title)) {
                        title = floatingBrowser.pendingUrl;
                    }
                    // Example for URL u: a null title and a blank pendingUrl give the label u,
                    // while a non-blank page title is used as it is.
                    String label = StringsKt.isBlank(title) ? str : title;
                    AppHelper.addToHistory(floatingBrowser.context, str, label);
                }
                return;
            case 1: {
                Intrinsics.checkNotNullParameter(floatingBrowser, "this$0");
                Intrinsics.checkNotNullParameter(str, "$value");
                // The listener is read when the action runs, not when it was created, so whichever
                // listener is set at run time receives the value.
                Function1 valueListener = floatingBrowser.valueListener;
                if (valueListener != null) {
                    valueListener.invoke(str);
                }
                return;
            }
            case 2:
                Intrinsics.checkNotNullParameter(floatingBrowser, "this$0");
                Intrinsics.checkNotNullParameter(str, "$value");
                FloatingBrowser.handleValue(floatingBrowser, str);
                return;
            default: {
                Intrinsics.checkNotNullParameter(floatingBrowser, "this$0");
                Intrinsics.checkNotNullParameter(str, "$t");
                Function1 textListener = floatingBrowser.textListener;
                if (textListener != null) {
                    textListener.invoke(str);
                }
                return;
            }
        }
    }
}
