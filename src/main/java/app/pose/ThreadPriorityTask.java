package app.pose;

import android.os.HandlerThread;
import android.os.Process;

/**
 * Thread tasks; the kind selects the task. 9 lowers the AI worker thread (PoseEstimator's
 * "lanren-ai") to background priority, so inference leaves the game the foreground share of the
 * CPU.
 */
public final class ThreadPriorityTask implements Runnable {
    public final int kind;
    public final Object target;

    public ThreadPriorityTask(int kind, Object target) {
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
