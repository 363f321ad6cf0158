package app.overlay;

import android.app.Service;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import util.DisplayUtils;

/**
 * The web window, in the plain form the service and the bar need so far (its window, shown and
 * hidden, and its WebView). The page pipeline, gestures, masks and bridge are the browser's own
 * work (issue 7).
 */
public class FloatingBrowser {
    public final Service service;
    public final Service context;
    public final Service appContext;
    public final WebView webView;
    public final FrameLayout container;
    public final WindowManager.LayoutParams layoutParams;
    public boolean attached;
    public boolean editMode;
    public boolean active;
    public boolean paused;
    public boolean immersive;
    public float playbackRate = 1f;
    public long lastActionTime;

    public FloatingBrowser(Service service) {
        this.service = service;
        this.context = service;
        this.appContext = service;
        this.webView = new WebView(service);
        webView.getSettings().setJavaScriptEnabled(true);
        this.container = new FrameLayout(service);
        container.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        layoutParams = new WindowManager.LayoutParams(dp(360f), dp(240f),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
    }

    public WindowManager getWindowManager() {
        return (WindowManager) (DisplayUtils.appContext != null ? DisplayUtils.appContext : service).getSystemService(Service.WINDOW_SERVICE);
    }

    public int dp(float value) {
        return DisplayUtils.dp(service, value);
    }

    public void show() {
        if (attached) return;
        getWindowManager().addView(container, layoutParams);
        attached = true;
    }

    public void hide() {
        if (!attached) return;
        getWindowManager().removeView(container);
        attached = false;
    }

    public void loadUrl(String url, long startPosition) {
        webView.loadUrl(url);
    }

    /** Clicks the first element on the page that matches one of the selectors. */
    public void clickSelectors(String... selectors) {
        StringBuilder list = new StringBuilder();
        for (String s : selectors) {
            list.append(list.length() == 0 ? "'" : ",'").append(s).append('\'');
        }
        webView.evaluateJavascript("(function(){var s=[" + list + "];for(var i=0;i<s.length;i++){var e=document.querySelector(s[i]);if(e){e.click();return;}}})();", null);
    }

    public void injectRateScript() {
        webView.evaluateJavascript("(function(){var v=document.querySelector('video');if(v)v.playbackRate=" + playbackRate + ";})();", null);
    }
}
