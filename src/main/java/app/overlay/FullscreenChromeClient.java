/*
 * Keeps the owning FloatingBrowser's pendingUrl in step with non-blank page titles. It also turns
 * each native fullscreen request into a toast plus a WebActionRunnable with code 3, posted on the
 * browser's WebView 150 ms later.
 */
package app.overlay;

import kotlin.ResultKt;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kotlin.text.StringsKt;
import util.DisplayUtils;

// 浮窗网页的 WebChromeClient：跟踪标题；原生全屏请求改为网页全屏
public final class FullscreenChromeClient extends WebChromeClient {
    public static final int MODE_DEFAULT = 0;
    public final FloatingBrowser tab;

    public FullscreenChromeClient(FloatingBrowser browser) {
        this.tab = browser;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        if (title != null) {
            if (!StringsKt.isBlank(title)) {
                FloatingBrowser tv = this.tab;
                tv.pendingUrl = title;
            }
        }
    }

    // 立即结束原生全屏，稍后改由网页全屏处理
    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        Log.i("LanrenFS", "onShowCustomView -> 改为网页全屏");
        try {
            // The custom view is dismissed at once, so native fullscreen never takes over. A
            // failure here is wrapped by createFailure and dropped, and the toast and delayed
            // action still follow.
            callback.onCustomViewHidden();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        FloatingBrowser tv = this.tab;
        DisplayUtils.showToast(tv.appContext, "已切换为网页全屏");
        WebActionRunnable action = new WebActionRunnable(tv, 3);
        tv.webView.postDelayed(action, 150L);
    }
}
