package app.ui;

import com.dorlarel.phone.MainActivity;

import app.overlay.FloatingBrowser;

/** 10：主界面在前台时每秒刷新权限和服务状态；11：浏览器退出全屏后回到原位。 */
public final class UiRefreshTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiRefreshTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // 11：网页退出全屏后，浮窗回到原来的位置和大小
            case 11: {
                FloatingBrowser browser = (FloatingBrowser) this.target;
                browser.pendingRestore = false;
                browser.backPressHandler = null;
                browser.clampPosition();
                browser.updateLayout();
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.target;
                activity.refreshPermissionStatus();
                activity.mainHandler.postDelayed(this, 1000L);
                return;
            }
        }
    }
}
