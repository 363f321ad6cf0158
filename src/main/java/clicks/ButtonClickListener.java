package clicks;

import android.view.View;

import com.dorlarel.phone.MainActivity;

import app.overlay.FloatingPanel;

// ----- 3：登录页的「活动详情」打开活动页面 -----
public final class ButtonClickListener implements View.OnClickListener {
    public final int code;
    public final Object target;

    public ButtonClickListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.code) {
            // 5：悬浮面板的「✕」关闭面板
            case 5:
                ((FloatingPanel) this.target).hide();
                return;
            default:
                ((MainActivity) this.target).openUrl("https://docs.example/doc/activity-details");
                return;
        }
    }
}
