package app.ui;

import com.dorlarel.phone.OverlayService;

/**
 * The subtitle auto-pause timers, posted on the service's main handler. Kind 2 is the 20 s fallback
 * armed by a first command hit: it ends the wait. Any other kind is the pause itself
 * (scheduleAutoHide's hideTask): the pending sentence pauses the video.
 */
public final class ServiceTimeoutTask implements Runnable {
    public final OverlayService service;
    public final int kind;

    public ServiceTimeoutTask(OverlayService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        OverlayService svc = service;
        if (kind == 2) {
            svc.hideScheduled = false;
            svc.autoHideTask = null;
            return;
        }
        svc.hideTask = null;
        String text = svc.pendingPauseText;
        if (text != null) {
            svc.pendingPauseText = null;
            svc.pendingPauseTime = 0L;
            svc.autoPauseOnSubtitle(text);
        }
    }
}
