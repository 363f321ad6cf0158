package app.ui;

import android.widget.TextView;

import com.dorlarel.phone.MainActivity;

// ----- 把权限行的状态文字交给 MainActivity：0 悬浮窗；1 通知；2 录屏；3 无障碍 -----
public final class TextViewBinder {
    public final MainActivity activity;
    public final int index;

    public TextViewBinder(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public final void bindTextView(TextView textView) {
        switch (this.index) {
            case 0:
                activity.overlayPermStatus = textView;
                break;
            case 1:
                activity.notifyPermStatus = textView;
                break;
            case 2:
                activity.capturePermStatus = textView;
                break;
            default:
                activity.a11yPermStatus = textView;
                break;
        }
    }
}
