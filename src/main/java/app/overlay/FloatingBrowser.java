package app.overlay;

import android.app.Service;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dorlarel.phone.OverlayService;

import java.net.URLEncoder;

import app.core.ListUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import util.DisplayUtils;

/**
 * The web window: a DoubleTapWebView in a MaskedFrameLayout (masks cut out of it, edited on the
 * MaskOverlayView above the page), its page scripts, gestures, the LanrenBridge the pages call,
 * and its place and size kept in browser_x/y/w/h.
 */
public class FloatingBrowser {
    static final String DESKTOP_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    public final Service service;
    public final Service context;
    public final Service appContext;
    public final DoubleTapWebView webView;
    public final MaskedFrameLayout container;
    public final MaskOverlayView shortcutBar;
    public final WindowManager.LayoutParams layoutParams;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean attached;
    public boolean editMode;
    public boolean active;
    public boolean paused;
    public boolean immersive;
    public boolean pendingRestore;
    public Runnable backPressHandler;
    public float playbackRate = 1f;
    public long lastActionTime;
    /** The page's address, set as it loads and as it navigates in place. */
    public String currentUrl = "";
    /** The page's title. */
    public String pendingUrl = "";
    /** Seconds to seek the next loaded page's video to (a favourite's saved place). */
    public long startPosition;
    /** The playing position used when the page reports none. */
    public Double rateOverride;
    public Function0 onPageLoaded;
    /** The page's avatar address (bridge onAvatar) and subtitle lines (bridge onSubtitle). */
    public Function1 valueListener;
    public Function1 textListener;
    /** The page's fullscreen (bridge onFullscreen) and play state (bridge onPlayState, as a Boolean). */
    public Function1 fullscreenListener;
    public Function1 playStateListener;
    private int[] boundsBeforeZoom;

    public FloatingBrowser(Service service) {
        this.service = service;
        this.context = service;
        this.appContext = service;
        SharedPreferences prefs = DisplayUtils.prefs(service);
        if (prefs.getBoolean("rate_memory", true)) {
            playbackRate = prefs.getFloat("playback_rate", 1f);
        }
        webView = new DoubleTapWebView(service, new PaintOrScriptAction(this, 1));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(DESKTOP_UA);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new FullscreenChromeClient(this));
        webView.addJavascriptInterface(new LanrenBridge(this), "LanrenBridge");
        webView.setOnTouchListener(new GestureTouchListener(this, new Ref.FloatRef(), new Ref.FloatRef(), new Ref.LongRef()));
        container = new MaskedFrameLayout(service);
        container.setMaskProvider(new PaintOrScriptAction(this, 0));
        container.addOnLayoutChangeListener(new SizeChangeListener(this));
        container.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        // Under the mask editor: in layout mode a drag moves the window, from the corner resizes it.
        View handle = new View(service);
        ResizeTouchListener resize = new ResizeTouchListener(new Ref.FloatRef(), new Ref.FloatRef(), new Ref.IntRef(), this,
                new Ref.IntRef(), new Ref.IntRef(), new Ref.IntRef(), new Ref.BooleanRef());
        handle.setOnTouchListener((v, e) -> editMode && resize.onTouch(v, e));
        container.addView(handle, new FrameLayout.LayoutParams(-1, -1));
        shortcutBar = new MaskOverlayView(service);
        shortcutBar.setOnChanged(() -> {
            updateMask();
            return kotlin.Unit.INSTANCE;
        });
        container.addView(shortcutBar, new FrameLayout.LayoutParams(-1, -1));
        layoutParams = new WindowManager.LayoutParams(prefs.getInt("browser_w", dp(360f)), prefs.getInt("browser_h", dp(240f)),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = prefs.getInt("browser_x", 0);
        layoutParams.y = prefs.getInt("browser_y", 0);
        layoutParams.alpha = prefs.getFloat("browser_alpha", 1f);
        clampPosition();
        // The last page comes back.
        String last = prefs.getString("last_url", "");
        if (last != null && !last.isEmpty()) {
            webView.loadUrl(last);
        }
    }

    public WindowManager getWindowManager() {
        return (WindowManager) (DisplayUtils.appContext != null ? DisplayUtils.appContext : service).getSystemService(Service.WINDOW_SERVICE);
    }

    public int dp(float value) {
        return DisplayUtils.dp(service, value);
    }

    public void show() {
        if (attached) return;
        layoutParams.type = DisplayUtils.overlayEnabled && DisplayUtils.appContext != null
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        new WebActionRunnable(this, 1).run();
        attached = true;
    }

    public void hide() {
        if (!attached) return;
        getWindowManager().removeView(container);
        attached = false;
    }

    /** 放大 fills the screen with the window; 还原 gives it back these bounds (x, y, w, h). The saved ones stay. */
    public void setZoomed(boolean on) {
        if (on) {
            boundsBeforeZoom = new int[]{layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height};
            DisplayMetrics dm = service.getResources().getDisplayMetrics();
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.heightPixels;
        } else if (boundsBeforeZoom != null) {
            layoutParams.x = boundsBeforeZoom[0];
            layoutParams.y = boundsBeforeZoom[1];
            layoutParams.width = boundsBeforeZoom[2];
            layoutParams.height = boundsBeforeZoom[3];
            boundsBeforeZoom = null;
        }
        updateLayout();
    }

    /** Layout mode: the window can be moved and resized, and the masks edited. */
    public void setEditMode(boolean on) {
        editMode = on;
        shortcutBar.setEditMode(on);
    }

    /** An address (https:// added when it has none) loads; other text is searched on Bilibili. */
    public void loadUrl(String text, long startSec) {
        String input = text.trim();
        if (input.isEmpty()) return;
        String url;
        if (input.contains("://") || input.startsWith("about:")) {
            url = input;
        } else if (!input.contains(" ") && input.contains(".")) {
            url = "https://" + input;
        } else {
            try {
                url = "https://search.bilibili.com/all?keyword=" + URLEncoder.encode(input, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                return;
            }
        }
        startPosition = startSec;
        webView.loadUrl(url);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void saveLastUrl(String url) {
        if (url == null || url.startsWith("about:")) return;
        DisplayUtils.prefs(service).edit().putString("last_url", url).apply();
    }

    /** An in-page navigation: the address is kept, the star follows it, and the page is recorded once it has settled. */
    public static void onUrlChanged(FloatingBrowser fb, String url) {
        if (url == null) return;
        fb.currentUrl = url;
        fb.saveLastUrl(url);
        if (fb.service instanceof OverlayService) {
            FloatingBar bar = ((OverlayService) fb.service).controlBar;
            if (bar != null) bar.updateStarButton(ListUtils.isBookmarked(fb.service, url));
        }
        fb.mainHandler.postDelayed(new PageActionRunnable(fb, url, 0), 1500L);
    }

    /** The page's own report of its address (bridge onUrl). */
    public static void handleValue(FloatingBrowser fb, String url) {
        if (!url.equals(fb.currentUrl)) {
            onUrlChanged(fb, url);
        }
    }

    public void clampPosition() {
        DisplayMetrics dm = service.getResources().getDisplayMetrics();
        layoutParams.width = Math.min(layoutParams.width, dm.widthPixels);
        layoutParams.height = Math.min(layoutParams.height, dm.heightPixels);
        layoutParams.x = DisplayUtils.clamp(layoutParams.x, 0, dm.widthPixels - layoutParams.width);
        layoutParams.y = DisplayUtils.clamp(layoutParams.y, 0, dm.heightPixels - layoutParams.height);
    }

    public void updateLayout() {
        if (!attached) return;
        try {
            getWindowManager().updateViewLayout(container, layoutParams);
        } catch (RuntimeException ignored) {
            // the window went away under the gesture
        }
    }

    public void saveBounds() {
        DisplayUtils.prefs(service).edit().putInt("browser_x", layoutParams.x).putInt("browser_y", layoutParams.y)
                .putInt("browser_w", layoutParams.width).putInt("browser_h", layoutParams.height).apply();
    }

    public void updateMask() {
        container.invalidate();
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

    /** Hides Bilibili's ad slots, when bilibili_adblock is on. */
    public void injectAdblock() {
        if (!DisplayUtils.prefs(service).getBoolean("bilibili_adblock", true)) return;
        webView.evaluateJavascript("(function(){try{if(location.host.indexOf('bilibili.com')<0||document.getElementById('__mb_ad_css'))return;"
                + "var st=document.createElement('style');st.id='__mb_ad_css';"
                + "st.textContent='.ad-report,.video-card-ad-small,.slide-ad-exp,.ad-floor-exp,.activity-m-v1,.bili-video-card__info--ad,#slide_ad{display:none!important;}';"
                + "(document.head||document.documentElement).appendChild(st);}catch(e){}})();", null);
    }

    /** Reports each new subtitle line to LanrenBridge.onSubtitle. */
    public void injectSubtitleScript() {
        webView.evaluateJavascript("(function(){try{if(window.__mbSubHooked)return;window.__mbSubHooked=true;var last='';"
                + "setInterval(function(){try{var els=document.querySelectorAll('.bpx-player-subtitle-panel-text,.bili-subtitle-x-subtitle-panel-text,.subtitle-item-text');"
                + "var t='';for(var i=0;i<els.length;i++){t+=(t?' ':'')+(els[i].innerText||'');}t=t.trim();"
                + "if(t&&t!==last){last=t;LanrenBridge.onSubtitle(t);}if(!t)last='';}catch(e){}},400);}catch(e){}})();", null);
    }

    /** Reports the uploader's avatar image address to LanrenBridge.onAvatar. */
    public void injectAvatarReporter() {
        webView.evaluateJavascript("(function(){try{if(window.__mbAvatarHooked)return;window.__mbAvatarHooked=true;var last='';"
                + "setInterval(function(){try{var img=document.querySelector('.up-avatar img,.up-info-container img,.bili-avatar img');"
                + "var s=img&&(img.currentSrc||img.src);if(s&&s!==last){last=s;LanrenBridge.onAvatar(s);}}catch(e){}},1500);}catch(e){}})();", null);
    }
}
