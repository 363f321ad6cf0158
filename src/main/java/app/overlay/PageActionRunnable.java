package app.overlay;

import app.callback.Listener;
import app.refs.PageRecords;
import kotlin.text.StringsKt;

/**
 * Runs one FloatingBrowser page action selected by action: 0 records the page, 1 and other values
 * notify listeners, and 2 hands the value to handleValue.
 */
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
                w1.c_2.r(floatingBrowser, "this$0");
                w1.c_2.r(str, "$url");
                // Only record when the finished page is still the current one
                if (w1.c_2.k(floatingBrowser.currentUrl, str)) {
                    String title = floatingBrowser.webView.getTitle();
                    // A null title becomes empty, then falls back to fallbackTitle. If that is
                    // blank too, the URL itself is the label.
                    if (title == null) {
                        title = "";
                    }
                    if (StringsKt.isBlank(title)) {
                        title = floatingBrowser.fallbackTitle;
                    }
                    String label = StringsKt.isBlank(title) ? str : title;
                    PageRecords.add(floatingBrowser.context, str, label);
                }
                return;
            case 1: {
                w1.c_2.r(floatingBrowser, "this$0");
                w1.c_2.r(str, "$value");
                Listener valueListener = floatingBrowser.valueListener;
                // A missing listener means the value is dropped.
                if (valueListener != null) {
                    valueListener.invoke(str);
                }
                return;
            }
            case 2:
                w1.c_2.r(floatingBrowser, "this$0");
                w1.c_2.r(str, "$value");
                FloatingBrowser.handleValue(floatingBrowser, str);
                return;
            default: {
                w1.c_2.r(floatingBrowser, "this$0");
                w1.c_2.r(str, "$t");
                Listener textListener = floatingBrowser.textListener;
                if (textListener != null) {
                    textListener.invoke(str);
                }
                return;
            }
        }
    }
}
