package app.overlay;

import android.webkit.JavascriptInterface;

/**
 * The object the page scripts call as LanrenBridge. Calls arrive on the WebView's binder thread;
 * each is handed to the main thread.
 */
public final class LanrenBridge {
    public final FloatingBrowser browser;

    public LanrenBridge(FloatingBrowser browser) {
        this.browser = browser;
    }

    @JavascriptInterface
    public void onFullscreen(boolean fullscreen) {
        browser.mainHandler.post(() -> {
            if (browser.fullscreenListener != null) browser.fullscreenListener.invoke(fullscreen);
        });
    }

    @JavascriptInterface
    public void onUrl(String href) {
        if (href != null) browser.mainHandler.post(new PageActionRunnable(browser, href, 2));
    }

    @JavascriptInterface
    public void onPlayState(int state) {
        browser.mainHandler.post(() -> {
            browser.paused = state == 0;
            if (browser.playStateListener != null) browser.playStateListener.invoke(state != 0);
        });
    }

    @JavascriptInterface
    public void onSubtitle(String text) {
        if (text != null) browser.mainHandler.post(new PageActionRunnable(browser, text, 3));
    }

    @JavascriptInterface
    public void onAvatar(String url) {
        if (url != null) browser.mainHandler.post(new PageActionRunnable(browser, url, 1));
    }
}
