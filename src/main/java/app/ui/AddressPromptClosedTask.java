/*
 * Restores the overlay after the address prompt is dismissed, but only when the prompt had hidden
 * the browser; otherwise it does nothing and returns Unit.
 */
package app.ui;

import com.dorlarel.phone.OverlayService;

import app.overlay.FloatingBar;
import app.overlay.FloatingBrowser;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Runs when the address prompt closes: the browser it covered comes back, with the bar kept above it. */
public final class AddressPromptClosedTask extends Lambda implements Function0 {
    public final boolean wasCovered;
    public final FloatingBrowser browser;
    public final OverlayService service;

    public AddressPromptClosedTask(boolean wasCovered, FloatingBrowser browser, OverlayService service) {
        super(0);
        this.wasCovered = wasCovered;
        this.browser = browser;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        if (wasCovered) {
            browser.show();
            FloatingBar bar = service.controlBar;
            // Reattaching comes after show; when no control bar exists, only the browser returns.
            if (bar != null) bar.reattachBar();
        }
        return Unit.INSTANCE;
    }
}
