/*
 * Runs one of four actions on a FloatingBrowser, chosen by code. Code 0 runs a page script only
 * while the browser is active and not immersive, and the default code runs the same script with no
 * check. Code 1 adds the container to the window manager with the browser's layout params. Code 2,
 * when pendingRestore is set, posts a UiRefreshTask to run 80 ms later.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import app.ui.UiRefreshTask;

public final class WebActionRunnable implements Runnable {
    public final int action;
    public final FloatingBrowser owner;

    public WebActionRunnable(FloatingBrowser floatingBrowser, int i) {
        this.action = i;
        this.owner = floatingBrowser;
    }

    @Override
    public final void run() {
        FloatingBrowser floatingBrowser = this.owner;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(floatingBrowser, "this$0");
                if (floatingBrowser.active && !floatingBrowser.immersive) {
                    // The script tries three selectors in order and acts on the first element
                    // found. It clicks that element unless its markup already carries the
                    // entered-state marker, then returns a string naming the hit and that state.
                    // Otherwise it returns 'none', or 'err:' with the error. JsCallback receives
                    // that string.
                    floatingBrowser.webView.evaluateJavascript("(function(){try{var ss=['div.bpx-player-ctrl-web','.bpx-player-ctrl-web','.bilibili-player-video-web-fullscreen'];for(var i=0;i<ss.length;i++){var el=document.querySelector(ss[i]);if(el){var entered=el.outerHTML.indexOf('bpx-state-entered')>=0;if(!entered){el.click();}return 'hit:'+ss[i]+':entered='+entered;}}return 'none';}catch(e){return 'err:'+e;}})();", new JsCallback());
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(floatingBrowser, "this$0");
                try {
                    // A failure to add the window is caught and passed to createFailure instead of
                    // propagating.
                    floatingBrowser.getWindowManager().addView(floatingBrowser.container, floatingBrowser.layoutParams);
                    break;
                } catch (Throwable tt) {
                    ResultKt.createFailure(tt);
                    break;
                }
            case 2:
                Intrinsics.checkNotNullParameter(floatingBrowser, "this$0");
                if (floatingBrowser.pendingRestore) {
                    UiRefreshTask restoreTask = new UiRefreshTask(11, floatingBrowser);
                    // The task is stored in backPressHandler before it is posted, so the field
                    // points to the pending task.
                    floatingBrowser.backPressHandler = restoreTask;
                    floatingBrowser.mainHandler.postDelayed(restoreTask, 80L);
                    break;
                }
                break;
            default:
                int i = FullscreenChromeClient.MODE_DEFAULT;
                Intrinsics.checkNotNullParameter(floatingBrowser, "this$0");
                floatingBrowser.webView.evaluateJavascript("(function(){try{var ss=['div.bpx-player-ctrl-web','.bpx-player-ctrl-web','.bilibili-player-video-web-fullscreen'];for(var i=0;i<ss.length;i++){var el=document.querySelector(ss[i]);if(el){var entered=el.outerHTML.indexOf('bpx-state-entered')>=0;if(!entered){el.click();}return 'hit:'+ss[i]+':entered='+entered;}}return 'none';}catch(e){return 'err:'+e;}})();", new JsCallback());
                break;
        }
    }
}
