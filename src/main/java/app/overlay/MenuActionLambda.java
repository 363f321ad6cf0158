/*
 * Zero-argument action behind the floating panel's menu entries, where kind picks one of fifteen
 * behaviours. Kinds 0, 3 and 8 open input dialogs whose results go through InputCallbackLambda.
 * Kinds 5 to 7 switch tabs and kinds 1 and 9 clear the search. Kind 2 favourites the current
 * browser page. Kinds 4, 10 and 11 show confirmations that carry a new MenuActionLambda of kind
 * 12, 13 or 14, and those kinds do the deleting: bookmarks, history, or the WebView's cache and
 * cookies.
 */
package app.overlay;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;


import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.Unit;
import app.ui.FavoriteDialogTask;
import app.ui.OverlayToggle;
import util.DisplayUtils;

public final class MenuActionLambda extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    public final FloatingPanel owner;

    public MenuActionLambda(FloatingPanel owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Unit invoke() {
        int kind = this.kind;
        switch (kind) {
            case 0:
                runAction();
                return Unit.INSTANCE;
            case 1:
                runAction();
                return Unit.INSTANCE;
            case 2:
                runAction();
                return Unit.INSTANCE;
            case 3:
                runAction();
                return Unit.INSTANCE;
            case 4:
                runAction();
                return Unit.INSTANCE;
            case 5:
                runAction();
                return Unit.INSTANCE;
            case 6:
                runAction();
                return Unit.INSTANCE;
            case 7:
                runAction();
                return Unit.INSTANCE;
            case 8:
                runAction();
                return Unit.INSTANCE;
            case 9:
                runAction();
                return Unit.INSTANCE;
            case 10:
                runAction();
                return Unit.INSTANCE;
            case 11:
                runAction();
                return Unit.INSTANCE;
            case 12:
                runAction();
                return Unit.INSTANCE;
            case 13:
                runAction();
                return Unit.INSTANCE;
            default:
                runAction();
                return Unit.INSTANCE;
        }
    }

    public final void runAction() {
        int kind = this.kind;
        // Stays null unless the browser shows a real page, in which case it carries that page's
        // URL and title to the favourite task.
        PageInfo page = null;
        FloatingPanel panel = this.owner;
        switch (kind) {
            case 0:
                // InputCallbackLambda kind 0 stores the typed text as searchQuery; the current
                // query pre-fills the dialog.
                panel.showInputDialog("搜索收藏", panel.searchQuery, "输入标题或网址关键词", "搜索", true, new InputCallbackLambda(panel, 0));
                return;
            case 1:
                panel.searchQuery = "";
                panel.refreshContent();
                return;
            case 2:
                OverlayToggle controller = panel.controller;
                FloatingBrowser bo = controller.service.browserOverlay;
                if (bo != null) {
                    String url = bo.getCurrentUrl();
                    // A blank URL or an "about:" page gives no PageInfo, so the favourite task
                    // receives null.
                    if (!StringsKt.isBlank(url) && !StringsKt.startsWith(url, "about:", false)) {
                        String title = bo.pendingUrl;
                        // pendingUrl serves as the title unless it is blank, in which case the
                        // current URL is used for both fields.
                        page = new PageInfo(url, StringsKt.isBlank(title) ? bo.getCurrentUrl() : title);
                    }
                }
                FavoriteDialogTask task = new FavoriteDialogTask(panel, 1, page);
                FloatingBrowser floatingBrowser = controller.service.browserOverlay;
                // Without a browser overlay, no position can be read, so the task is started with
                // 0 seconds.
                if (floatingBrowser == null) {
                    task.invoke(0L);
                } else {
                    // The page's script result goes through NumberValueCallback to the task, so
                    // the favourite can store the video's current second.
                    NumberValueCallback callback = new NumberValueCallback(task, floatingBrowser);
                    // current playback position of the page's video in seconds, -1 if none
                    String js = "(function(){var v=document.querySelector('video');return (v&&isFinite(v.currentTime))?Math.floor(v.currentTime):-1;})()";
                    floatingBrowser.webView.evaluateJavascript(js, callback);
                }
                return;
            case 3:
                // InputCallbackLambda kind 2 takes its default branch, which creates the group and
                // selects it.
                panel.showInputDialog("新建分组", "", "分组名称，如：动漫 / 攻略", "创建", false, new InputCallbackLambda(panel, 2));
                return;
            case 4:
                // Kind 12 is handed to the confirmation as its action, so bookmarks are deleted
                // only through that dialog.
                MenuActionLambda menuActionLambda = new MenuActionLambda(panel, 12);
                Dialogs.showConfirm(panel.service, "清空收藏", "会删除全部收藏（分组保留），确定吗？", menuActionLambda);
                return;
            case 5:
                // Kinds 5, 6 and 7 map to tab indexes 0, 1 and 2.
                panel.tabIndex = 0;
                panel.refreshContent();
                return;
            case 6:
                panel.tabIndex = 1;
                panel.refreshContent();
                return;
            case 7:
                panel.tabIndex = 2;
                panel.refreshContent();
                return;
            case 8:
                panel.showInputDialog("搜索历史", panel.searchQuery, "输入标题或网址关键词", "搜索", true, new InputCallbackLambda(panel, 1));
                return;
            case 9:
                panel.searchQuery = "";
                panel.refreshContent();
                return;
            case 10:
                MenuActionLambda menuActionLambda2 = new MenuActionLambda(panel, 13);
                Dialogs.showConfirm(panel.service, "清空历史", "确定删除全部历史记录吗？", menuActionLambda2);
                return;
            case 11:
                MenuActionLambda menuActionLambda3 = new MenuActionLambda(panel, 14);
                Dialogs.showConfirm(panel.service, "清理缓存", "将清除网页缓存、本地存储与 Cookie（B 站需要重新登录），确定吗？", menuActionLambda3);
                return;
            case 12:
                Context ctx4 = panel.appContext;
                Intrinsics.checkNotNullParameter(ctx4, "c");
                // Removes only the "bookmarks" key from "lanren_prefs", so other stored keys
                // remain. The group filter is reset to "全部" before the refresh.
                ctx4.getSharedPreferences("lanren_prefs", 0).edit().remove("bookmarks").apply();
                panel.selectedGroup = "全部";
                panel.refreshContent();
                return;
            case 13:
                Context ctx5 = panel.appContext;
                Intrinsics.checkNotNullParameter(ctx5, "c");
                // Removes only the "history" key, leaving bookmarks and groups in place.
                ctx5.getSharedPreferences("lanren_prefs", 0).edit().remove("history").apply();
                panel.refreshContent();
                return;
            default:
                // Handles kind 14 and any higher kind. When no browser overlay exists, only the
                // toast below runs.
                FloatingBrowser bo2 = panel.controller.service.browserOverlay;
                if (bo2 != null) {
                    WebView wv = bo2.webView;
                    // If any clearing step throws, the remaining steps are skipped, but the page
                    // is still reloaded afterwards.
                    try {
                        wv.clearCache(true);
                        wv.clearFormData();
                        WebStorage.getInstance().deleteAllData();
                        CookieManager.getInstance().removeAllCookies(null);
                        CookieManager.getInstance().flush();
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    wv.reload();
                }
                DisplayUtils.showToast(panel.appContext, "缓存已清理");
                return;
        }
    }
}
