package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dorlarel.phone.MainActivity;
import com.dorlarel.phone.ui.CapturePermissionActivity;

import app.core.SessionInfo;
import app.refs.AppHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import overlay.OverlayState;

// ----- 主界面按钮：0 登录页；1/11 购卡；2 检查更新；3 公告；4/5 启动/停止浮窗；6-9 授权；10 启动检查后的登录 -----
public final class MainButtonAction implements Function0<Unit> {
    public final MainActivity activity;
    public final int code;

    public MainButtonAction(MainActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final Unit invoke() {
        MainActivity activity = this.activity;
        switch (this.code) {
            case 0:
                activity.showDialog("请输入卡密登录", true);
                break;
            case 1:
            case 11:
                MainActivity.openPurchasePage(activity);
                break;
            case 2:
                activity.checkUpdate(true, null);
                break;
            case 3:
                new Thread(new NoticeLoader(activity, 1)).start();
                break;
            case 4: {
                // A fresh login with the stored card; ResultHandler mode 1 starts the service only when it is accepted.
                if (!activity.overlayRequested) {
                    activity.overlayRequested = true;
                    SessionInfo session = AppHelper.loadAuthState(activity);
                    new Thread(new UpdateInfoLoader(activity, session.card, session.autoLogin, 0)).start();
                }
                break;
            }
            case 5:
                OverlayState.stopService(activity);
                activity.refreshPermissionStatus();
                break;
            case 6:
                activity.requestOverlayPermission();
                break;
            case 7:
                if (Build.VERSION.SDK_INT >= 33 && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
                } else {
                    activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
                }
                break;
            case 8:
                activity.startActivity(new Intent(activity, CapturePermissionActivity.class));
                break;
            case 9:
                activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                break;
            default: {
                // After the start-up check: a stored card with auto-login logs in, else the login form.
                SessionInfo session = AppHelper.loadAuthState(activity);
                if (session.ok) {
                    break;
                }
                if (session.autoLogin && !StringsKt.isBlank(session.card)) {
                    if (activity.dialogMessageView != null) {
                        activity.dialogMessageView.setText("正在自动登录…");
                    }
                    new Thread(new CardTask(activity, session.card, 0)).start();
                } else {
                    activity.showDialog("请输入卡密登录", true);
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
