package androidx.activity;

import android.os.HandlerThread;
import android.os.Process;

/**
 * App tasks that R8 placed under this name; the kind selects the task. 9 lowers the AI worker
 * thread (PoseEstimator's "lanren-ai") to background priority, so inference leaves the game the
 * foreground share of the CPU.
 */
public final class b_2 implements Runnable {
    public final int kind;
    public final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 9:
                Process.setThreadPriority(((HandlerThread) target).getThreadId(), Process.THREAD_PRIORITY_BACKGROUND);
                return;
            default:
                return;
        }
    }
}
