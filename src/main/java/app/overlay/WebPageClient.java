/*
 * Drives the floating browser's page lifecycle. Each page start stores the URL in currentUrl and
 * saveLastUrl and injects the desktop-identity and viewport script. Each page finish repeats that,
 * runs the browser's own injectors and scripts that report fullscreen, URL changes and play state
 * through LanrenBridge, optionally restores playback rate and a saved position, records history,
 * and then invokes onPageLoaded. Navigations using any scheme other than http, https or file go to
 * the system.
 */
package app.overlay;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.functions.Function0;
import app.nav.Logger;
import app.refs.AppHelper;
import kotlin.text.StringsKt;
import kotlin.ResultKt;

// 浮窗网页的 WebViewClient：注入页面脚本、记录历史，非 http/https/file 链接交给系统打开
public final class WebPageClient extends WebViewClient {
    public final FloatingBrowser tab;

    public WebPageClient(FloatingBrowser reference) {
        this.tab = reference;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Reloads are skipped, so only new navigations reach onUrlChanged.
        if (!isReload) {
            FloatingBrowser bv = (this.tab);
            FloatingBrowser.onUrlChanged(bv, url);
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        final FloatingBrowser bv = (this.tab);
        bv.currentUrl = url;
        bv.saveLastUrl(url);
        String title = view.getTitle();
        // The title read here overwrites pendingUrl, and is empty when the WebView has none. In
        // that case the history name below falls back to the URL.
        bv.pendingUrl = title == null ? "" : title;
        // The identity script from onPageStarted runs again here. Because the property is defined
        // with configurable:true, the second defineProperty can replace the first on the same
        // document.
        WebView wv = bv.webView;
        // 0) userAgentData 伪装为桌面 Chrome，并把视口宽度设为 1280
        wv.evaluateJavascript("(function(){\n  try{\n    var fake={brands:[{brand:'Chromium',version:'120'},{brand:'Google Chrome',version:'120'}],mobile:false,platform:'Windows'};\n    Object.defineProperty(navigator,'userAgentData',{get:function(){return fake},configurable:true});\n  }catch(e){}\n  try{\n    var m=document.querySelector('meta[name=viewport]');\n    if(!m){m=document.createElement('meta');m.setAttribute('name','viewport');document.head.appendChild(m);}\n    m.setAttribute('content','width=1280');\n  }catch(e){}\n})();", null);
        // 广告拦截
        bv.injectAdblock();
        // B 站弹幕发送框：把输入框和它的直接容器压窄到 150px
        wv.evaluateJavascript("(function(){\n  try{\n    if(location.host.indexOf('bilibili.com')<0) return;\n    var st=document.getElementById('__mb_dm_css');\n    if(!st){\n      st=document.createElement('style');st.id='__mb_dm_css';\n      (document.head||document.documentElement).appendChild(st);\n    }\n    st.textContent=\n      '.bpx-player-sending-area{width:auto!important;max-width:100%!important;}'+\n      '.bpx-player-sending-area .bpx-player-dm-wrap{flex:0 1 150px!important;width:150px!important;'+\n      'max-width:150px!important;min-width:0!important;}'+\n      '.bpx-player-sending-area .bpx-player-dm-input{width:150px!important;max-width:150px!important;'+\n      'min-width:0!important;flex:0 1 150px!important;}'+\n      '.bpx-player-sending-area .bpx-player-dm-input input{width:100%!important;min-width:0!important;}';\n    // 兜底：按输入框位置认出它（类名变了也不怕），只压窄输入框本身和它的直接容器\n    var area=document.querySelector('.bpx-player-sending-area');\n    if(!area) return;\n    var inp=area.querySelector('[contenteditable=\"true\"],input[type=\"text\"],textarea,[class*=\"dm-input\"]');\n    if(!inp) return;\n    if(window.__mbDmInp!==inp){\n      window.__mbDmInp=inp;\n      inp.style.setProperty('width','150px','important');\n      inp.style.setProperty('min-width','0','important');\n      inp.style.setProperty('flex','0 1 150px','important');\n      var wrap=inp.parentElement;\n      var cls=(wrap&&wrap.className)||'';\n      if(wrap&&wrap!==area&&typeof cls==='string'&&cls.indexOf('sending')<0){\n        wrap.style.setProperty('flex','0 1 150px','important');\n        wrap.style.setProperty('width','150px','important');\n        wrap.style.setProperty('max-width','150px','important');\n      }\n    }\n  }catch(e){}\n})();", null);
        bv.injectSubtitleScript();
        // The fullscreen, URL and play scripts below each set a window flag on first run and
        // return early afterwards, so repeated finish events on one document do not stack
        // intervals. Fullscreen and URL are reported only on change, but their last values start
        // as null and '', so the first check always reports. The play watcher binds each video
        // once and re-checks every 800 ms, so a video added later is picked up.
        bv.injectAvatarReporter();
        // 1) 全屏状态轮询，经 LanrenBridge.onFullscreen 上报
        wv.evaluateJavascript("(function(){\n  try{\n    if (window.__lanrenFsHooked) return;\n    window.__lanrenFsHooked = true;\n    var last = null;\n    function state(){\n      try{\n        if (document.fullscreenElement) return true;\n        // 最可靠的信号：video 铺满了播放器视口（网页全屏就这么表现）\n        var v = document.querySelector('video');\n        if (v && v.videoWidth > 0) {\n          var r = v.getBoundingClientRect();\n          var vw = window.innerWidth, vh = window.innerHeight;\n          if (r.width >= vw * 0.92 && r.height >= vh * 0.85) return true;\n        }\n        var c = document.querySelector('.bpx-player-container');\n        if (c && /fullscreen/i.test(c.className || '')) return true;\n        var p = document.querySelector('#bilibili-player');\n        if (p && /fullscreen/i.test(p.className || '')) return true;\n        var w = document.querySelector('.bpx-player-video-wrap');\n        if (w && /fullscreen/i.test(w.className || '')) return true;\n        var b = document.body;\n        if (b && /bpx-player-fullscreen|web-fullscreen/i.test(b.className || '')) return true;\n      }catch(e){}\n      return false;\n    }\n    function report(){\n      var s = state();\n      if (s === last) return;\n      last = s;\n      try{ LanrenBridge.onFullscreen(s); }catch(e){}\n    }\n    report();\n    setInterval(report, 500);\n    document.addEventListener('fullscreenchange', function(){ setTimeout(report, 60); });\n    document.addEventListener('webkitfullscreenchange', function(){ setTimeout(report, 60); });\n  }catch(e){}\n})();", null);
        // 2) 跟踪 SPA 路由变化：hook pushState/replaceState/popstate/hashchange + 轮询 location.href，
        //    经 LanrenBridge.onUrl 上报
        wv.evaluateJavascript("(function(){\n  try{\n    if (window.__lanrenUrlHooked) return;\n    window.__lanrenUrlHooked = true;\n    var last = '';\n    function report(){\n      try{\n        var h = location.href;\n        if (h && h !== last){\n          last = h;\n          try{ LanrenBridge.onUrl(h); }catch(e){}\n        }\n      }catch(e){}\n    }\n    function wrap(name){\n      try{\n        var orig = history[name];\n        if (typeof orig !== 'function') return;\n        history[name] = function(){\n          var r = orig.apply(this, arguments);\n          setTimeout(report, 0);\n          return r;\n        };\n      }catch(e){}\n    }\n    wrap('pushState'); wrap('replaceState');\n    window.addEventListener('popstate', function(){ setTimeout(report, 0); });\n    window.addEventListener('hashchange', function(){ setTimeout(report, 0); });\n    setInterval(report, 1000);\n  }catch(e){}\n})();", null);
        // 3) video 播放/暂停状态经 LanrenBridge.onPlayState 上报
        wv.evaluateJavascript("(function(){\n  if (window.__mbPlayWatcher) return;\n  window.__mbPlayWatcher = true;\n  function send(){\n    try {\n      var v = document.querySelector('video');\n      LanrenBridge.onPlayState(v && !v.paused && !v.ended ? 1 : 0);\n    } catch (e) {}\n  }\n  function bind(){\n    var v = document.querySelector('video');\n    if (!v || v.__mbBound) return;\n    v.__mbBound = true;\n    v.addEventListener('play', send);\n    v.addEventListener('pause', send);\n    v.addEventListener('ended', send);\n    v.addEventListener('emptied', send);\n    send();\n  }\n  setInterval(function(){ bind(); }, 800);\n  bind();\n})();", null);
        // 4) 倍速记忆（设置开启且非 1.0 才注入）
        Service service = bv.appContext;
        // Rate memory counts as on when the preference was never written, and a stored rate of
        // exactly 1.0 needs no script.
        if (service.getSharedPreferences("lanren_prefs", 0).getBoolean("rate_memory", true)) {
            if (!(bv.playbackRate == 1.0f)) {
                bv.injectRateScript();
            }
        }
        // 5) 进度记忆：在 <video> 可用后 seek 到记录的位置，不自动播放
        long startMs = bv.startPosition;
        // startPosition is cleared before injecting, so a stored position is applied once; later
        // loads, reloads included, do not seek again unless it is set anew.
        if (startMs > 0) {
            bv.startPosition = 0L;
            // The script retries every 300 ms for up to 15 s until a video reports metadata or a
            // nonzero time. It clamps the target to the duration when known and pauses again a
            // video that was paused. __mbSeekBusy stops a second call from starting while one is
            // polling.
            wv.evaluateJavascript(StringsKt.trimIndent("\n            (function(){\n              try{\n                if(window.__mbSeekBusy) return;\n                window.__mbSeekBusy=true;\n                var target="
                    + (startMs < 1 ? 1L : startMs) + ";\n                var start=Date.now();\n                function trySeek(){\n                  try{\n                    var v=document.querySelector('video.bpx-player-video')\n                      ||document.querySelector('video');\n                    if(v&&(v.readyState>=1||v.currentTime>0)){\n                      var wasPaused=v.paused;\n                      v.currentTime=Math.min(target,v.duration||target);\n                      if(wasPaused)v.pause();\n                      window.__mbSeekBusy=false;\n                      return;\n                    }\n                  }catch(e){}\n                  if(Date.now()-start<15000){setTimeout(trySeek,300);}\n                  else{window.__mbSeekBusy=false;}\n                }\n                trySeek();\n              }catch(e){window.__mbSeekBusy=false;}\n            })();\n        "), null);
        }
        // History is written after all injections, named by pendingUrl when it is non-blank and by
        // the URL otherwise.
        String historyTitle = bv.pendingUrl;
        String historyName = StringsKt.isBlank(historyTitle) ? url : historyTitle;
        AppHelper.addToHistory(service, url, historyName);
        Logger logInstance = Logger.instance;
        String logMessage = bv.pendingUrl;
        logInstance.info("页面加载完成：" + (!StringsKt.isBlank(logMessage) ? logMessage : url));
        // onPageLoaded runs last, after history is recorded, and only when it is set.
        Function0 cb = bv.onPageLoaded;
        if (cb != null) {
            cb.invoke();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        FloatingBrowser bv = this.tab;
        // currentUrl and the saved last URL are updated at start as well as at finish, so a load
        // that never finishes still leaves its URL stored.
        bv.currentUrl = url;
        bv.saveLastUrl(url);
        // 页面开始加载时先注入 userAgentData 伪装与视口设置
        bv.webView.evaluateJavascript("(function(){\n  try{\n    var fake={brands:[{brand:'Chromium',version:'120'},{brand:'Google Chrome',version:'120'}],mobile:false,platform:'Windows'};\n    Object.defineProperty(navigator,'userAgentData',{get:function(){return fake},configurable:true});\n  }catch(e){}\n  try{\n    var m=document.querySelector('meta[name=viewport]');\n    if(!m){m=document.createElement('meta');m.setAttribute('name','viewport');document.head.appendChild(m);}\n    m.setAttribute('content','width=1280');\n  }catch(e){}\n})();", null);
    }

    // http/https/file 留在 WebView 内，其余 scheme 交给系统处理
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String scheme = url.getScheme();
        // A URL without a scheme returns false and is loaded by the WebView itself.
        if (scheme == null) {
            return false;
        }
        // The hash codes only pick which equals check runs, and equals decides. Any other scheme
        // falls through to the intent below.
        int hashCode = scheme.hashCode();
        if (hashCode != 3143036) { if (hashCode != 3213448) { if (hashCode == 99617003 && scheme.equals("https")) {
            return false;
        }
        } else if (scheme.equals("http")) {
            return false;
        }
        } else if (scheme.equals("file")) {
            return false;
        }
        FloatingBrowser tv = this.tab;
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because appContext is a Service, not an Activity.
            var intent = new Intent("android.intent.action.VIEW", url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tv.appContext.startActivity(intent);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        return true;
    }
}
