package app.overlay;

import android.view.View;

import com.dorlarel.phone.OverlayService;

import app.core.LinkEntry;

/** A tap on a favourite (opened at its saved position) or on a history row (from the start). */
public final class ItemTapListener implements View.OnClickListener {
    public final FloatingPanel panel;
    public final LinkEntry item;
    public final boolean favourite;

    public ItemTapListener(LinkEntry item, FloatingPanel panel) {
        this.panel = panel;
        this.item = item;
        this.favourite = true;
    }

    public ItemTapListener(FloatingPanel panel, LinkEntry item) {
        this.panel = panel;
        this.item = item;
        this.favourite = false;
    }

    @Override
    public final void onClick(View view) {
        OverlayService service = panel.controller.service;
        service.showBrowser(true);
        FloatingBrowser browser = service.browserOverlay;
        if (browser != null) {
            browser.loadUrl(item.url, favourite ? item.progress : 0L);
        }
        panel.hide();
    }
}
