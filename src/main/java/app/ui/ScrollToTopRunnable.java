package app.ui;

import android.widget.ScrollView;

// ----- 弹窗里的内容面板回到顶部 -----
public final class ScrollToTopRunnable implements Runnable {
    public final ScrollView scrollView;
    public final int mode;

    public ScrollToTopRunnable(ScrollView scrollView, int mode) {
        this.scrollView = scrollView;
        this.mode = mode;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, 0);
    }
}
