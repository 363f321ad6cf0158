package app.overlay;

import android.app.Service;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.nav.Logger;
import util.DisplayUtils;

/** The log window (setting log_overlay): the log's recent lines, with 清空 and 关闭. */
public final class LogOverlay {
    public final Service service;
    public final LinearLayout root;
    public final TextView text;
    public final ScrollView scroll;
    public final WindowManager.LayoutParams layoutParams;
    public boolean visible;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = this::refresh;
    /** A line logged while the window is open shows on the main thread. */
    private final Runnable onLine = () -> {
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    };

    public LogOverlay(Service service) {
        this.service = service;
        root = new LinearLayout(service);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dp(service, 6f);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(DisplayUtils.roundedBackground(service, 0xCC000000, pad, 0, 0));
        LinearLayout head = new LinearLayout(service);
        head.setGravity(Gravity.END);
        head.addView(button("清空", new LogButtonListener(this, 0)));
        head.addView(button("关闭", new LogButtonListener(this, 1)));
        root.addView(head);
        text = new TextView(service);
        text.setTextColor(0xFFB8F5B8);
        text.setTextSize(10f);
        scroll = new ScrollView(service);
        scroll.addView(text);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, DisplayUtils.dp(service, 160f)));
        layoutParams = new WindowManager.LayoutParams(DisplayUtils.dp(service, 280f), -2,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
    }

    private TextView button(String label, View.OnClickListener listener) {
        TextView b = new TextView(service);
        b.setText(label);
        b.setTextColor(0xFFFFFFFF);
        int p = DisplayUtils.dp(service, 6f);
        b.setPadding(p, p / 2, p, p / 2);
        b.setOnClickListener(listener);
        return b;
    }

    /** Shows the window when it is hidden and hides it when it is shown. */
    public void show() {
        if (visible) {
            hide();
            return;
        }
        refresh();
        service.getSystemService(WindowManager.class).addView(root, layoutParams);
        visible = true;
        Logger.listener = onLine;
    }

    public void hide() {
        if (!visible) return;
        visible = false;
        if (Logger.listener == onLine) Logger.listener = null;
        handler.removeCallbacks(refreshTask);
        try {
            service.getSystemService(WindowManager.class).removeView(root);
        } catch (Throwable ignored) {
        }
    }

    /** Puts the log's lines in the window, newest last. */
    public void refresh() {
        synchronized (Logger.instance) {
            text.setText(String.join("\n", Logger.lines));
        }
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }
}
