package app.task;

/** A chain of queued work: TaskRunnable kind 0 runs one item, then asks for the next. */
public interface TaskChain {
    void scheduleNext();
}
