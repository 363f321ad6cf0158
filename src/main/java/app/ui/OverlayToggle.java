package app.ui;

import com.dorlarel.phone.OverlayService;

import app.overlay.FloatingBar;
import app.overlay.FloatingBrowser;
import app.overlay.AvatarOverlay;

/**
 * Hides the floating browser while active and restores the overlays afterwards.
 */
public final class OverlayToggle {
    public final OverlayService service;

    public OverlayToggle(OverlayService service) {
        this.service = service;
    }

    public final void setRunning(boolean running) {
        OverlayService service = this.service;
        if (running) {
            FloatingBrowser browser = service.browserOverlay;
            // Remember whether the browser was open so we can show it again later.
            service.autoSwitchBrowser = browser != null && browser.attached;
            if (browser != null) {
                browser.hide();
            }
        } else {
            if (service.autoSwitchBrowser) {
                FloatingBrowser browser = service.browserOverlay;
                if (browser != null) {
                    browser.show();
                }
            }
            service.autoSwitchBrowser = false;
            // Bring the control bar and the radar view back.
            FloatingBar controlBar = service.controlBar;
            if (controlBar != null) {
                controlBar.reattachBar();
            }
            AvatarOverlay radarOverlay = service.radarOverlay;
            if (radarOverlay != null) {
                radarOverlay.reattachView();
            }
        }
        service.updateAiOverlays();
    }
}
