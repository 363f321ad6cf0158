/*
 * Applies background results on the main thread. Modes 0 and 1 take a LoginResult and the card. On
 * success both save the auth state, close the dialog and refresh user info, and mode 1 also starts
 * the overlay service and refreshes the permission status. Mode 2, set by the VersionInfo
 * constructor, compares the latest version with the installed one. It then shows an update dialog
 * or an optional toast, and makes sure onDone runs at most once through a finished flag shared
 * with the dialog listeners.
 */
package app.ui;

import kotlin.collections.CollectionsKt;

import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlarel.phone.MainActivity;
import com.dorlarel.phone.OverlayService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import util.DisplayUtils;
import app.core.LoginResult;
import app.core.VersionInfo;
import android.app.AlertDialog;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import app.refs.AppHelper;
import kotlin.jvm.internal.Ref;

// ----- 主线程：0 登录结果；1 验证结果并启动浮窗；其他：版本检查结果 -----
public final class ResultHandler implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * Holds a LoginResult in modes 0 and 1 and a possibly null VersionInfo in mode 2.
     */
    public final Object result;
    /**
     * Holds the card string in the login modes and the completion callback in mode 2.
     */
    public final Object extra;
    /**
     * Passed to saveAuthState in the login modes; in mode 2 it decides whether the up-to-date and
     * failure toasts appear.
     */
    public final boolean force;

    public ResultHandler(MainActivity activity, LoginResult loginResult, String card, boolean z, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.result = loginResult;
        this.extra = card;
        this.force = z;
    }

    public ResultHandler(MainActivity activity, VersionInfo versionInfo, boolean z, Function0 callback) {
        this.mode = 2;
        this.activity = activity;
        this.result = versionInfo;
        this.force = z;
        this.extra = callback;
    }

    @Override
    public final void run() {
        boolean force = this.force;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                LoginResult loginResult = (LoginResult) this.result;
                String card = (String) this.extra;
                // Cleared whether or not the login succeeded.
                activity.overlayRequested = false;
                String message = loginResult.message;
                StringBuilder builder;
                if (loginResult.ok) {
                    AppHelper.saveAuthState(activity, card, loginResult.fields, loginResult.remainSec, force);
                    activity.removeDialog();
                    activity.refreshUserInfo();
                    builder = new StringBuilder("登录成功：");
                } else {
                    // On failure the reason is also written into the open dialog, if there is one,
                    // because that dialog stays open.
                    TextView textView = activity.dialogMessageView;
                    if (textView != null) {
                        textView.setText("登录失败：" + message);
                    }
                    builder = new StringBuilder("登录失败：");
                }
                DisplayUtils.showToast(activity, builder.append(message).toString());
                return;
            }
            case 1: {
                LoginResult loginResult = (LoginResult) this.result;
                String card = (String) this.extra;
                activity.overlayRequested = false;
                String str;
                if (loginResult.ok) {
                    AppHelper.saveAuthState(activity, card, loginResult.fields, loginResult.remainSec, force);
                    activity.removeDialog();
                    activity.refreshUserInfo();
                    OverlayService.Companion.start(activity);
                    str = "验证通过，浮窗已启动";
                } else {
                    str = "验证未通过：" + loginResult.message;
                }
                DisplayUtils.showToast(activity, str);
                activity.refreshPermissionStatus();
                return;
            }
            default: {
                VersionInfo versionInfo = (VersionInfo) this.result;
                Function0 onDone = (Function0) this.extra;
                // Cleared first so a later check can start, whatever the outcome.
                activity.updateInProgress = false;
                String appVersion = activity.getAppVersion();
                // Shared with both dialog listeners so that whichever path ends the flow runs
                // onDone, and only once.
                Ref.BooleanRef finished = new Ref.BooleanRef();
                if (versionInfo != null) {
                    String latest = versionInfo.latest;
                    ArrayList al = AppHelper.parseVersionParts(latest);
                    ArrayList al2 = AppHelper.parseVersionParts(appVersion);
                    int max = Math.max(al.size(), al2.size());
                    Integer zero = 0;
                    boolean z = false;
                    int i = 0;
                    // 逐段比较版本号，缺少的段按 0 计
                    while (i < max) {
                        // If parseVersionParts gives [1,2,1] for the latest and [1,2] for the
                        // installed version, max is 3 and index 2 compares 1 with 0, so the update
                        // counts as newer.
                        int latestPart = ((Number) (i >= 0 && i <= CollectionsKt.getLastIndex(al) ? al.get(i) : zero)).intValue();
                        int currentPart = ((Number) (i >= 0 && i <= CollectionsKt.getLastIndex(al2) ? al2.get(i) : zero)).intValue();
                        if (latestPart != currentPart) {
                            // The first segment that differs decides; if every segment is equal, z
                            // stays false and no update is offered.
                            z = latestPart > currentPart;
                            break;
                        }
                        i++;
                    }
                    if (!z) {
                        if (force) {
                            DisplayUtils.showToast(activity, "已是最新版本：".concat(appVersion));
                        }
                    } else {
                        Ref.BooleanRef startedUpdate = new Ref.BooleanRef();
                        // The panel lists the current version, the latest version and a blank
                        // separator, followed by the changelog lines.
                        List listOf = CollectionsKt.listOf(new String[]{"当前版本：".concat(appVersion), "最新版本：".concat(latest), ""});
                        List split = StringsKt.split(versionInfo.changelog, new String[]{"\n"}, false, 0);
                        ScrollView linkPanel = activity.buildLinkPanel(CollectionsKt.plus((Collection) listOf, (Iterable) split));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("发现新版本 ".concat(latest));
                        builder.setView(linkPanel);
                        // Both listeners share startedUpdate and finished, so dismissing after
                        // tapping update does not fire onDone a second time.
                        builder.setPositiveButton("立即更新", new UpdateDownloadListener(startedUpdate, activity, versionInfo, finished, onDone));
                        builder.setNegativeButton("稍后", null);
                        UpdateDismissListener dismissListener = new UpdateDismissListener(startedUpdate, finished, onDone);
                        builder.setOnDismissListener(dismissListener);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setOnShowListener(new DialogWidthListener(activity, alertDialog, 0));
                        alertDialog.show();
                        linkPanel.post(new ScrollToTopRunnable(linkPanel, 0));
                        // Returns early because onDone now belongs to the dialog listeners;
                        // falling through would run it before the user has chosen.
                        return;
                    }
                } else if (force) {
                    DisplayUtils.showToast(activity, "检查更新失败，请检查网络或云笔记地址");
                }
                // Reached when there is no newer version or the check failed, so the callback is
                // finished here directly.
                if (!finished.element) {
                    finished.element = true;
                    if (onDone != null) {
                        onDone.invoke();
                    }
                }
                return;
            }
        }
    }
}
