package androidx.activity;

import com.dorlarel.phone.MainActivity;

// ----- 10：主界面在前台时每秒刷新权限和服务状态 -----
public final class e_2 implements Runnable {
    public final int kind;
    public final Object target;

    public e_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                MainActivity activity = (MainActivity) this.target;
                activity.refreshPermissionStatus();
                activity.mainHandler.postDelayed(this, 1000L);
                return;
            }
        }
    }
}
