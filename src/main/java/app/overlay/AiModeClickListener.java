/*
 * Switches the stored "ai_location_mode" preference between "sift" and "ai" when a chip is tapped;
 * the flag given at construction picks which one. On click it reads the current mode through
 * DisplayUtils.getPreferences for the panel's service. Only when that differs from the wanted mode
 * does it save it, have SettingsPanel refresh both chip holders and fire the panel's
 * onSettingsChange callback, in that order.
 */
package app.overlay;

import android.app.Service;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import util.DisplayUtils;

public final class AiModeClickListener implements android.view.View.OnClickListener {
    /**
     * True for the "sift" chip's listener, false for the "ai" chip's.
     */
    public final boolean useSift;
    public final SettingsPanel host;
    public final ObjectRef aiChip;
    public final ObjectRef siftChip;

    public AiModeClickListener(boolean z4, SettingsPanel settingsPanel, ObjectRef dialogHolder, ObjectRef dialogHolder2) {
        this.useSift = z4;
        this.host = settingsPanel;
        this.aiChip = dialogHolder;
        this.siftChip = dialogHolder2;
    }

    @Override
    public final void onClick(View view) {
        boolean bool = this.useSift;
        SettingsPanel settingsPanel = this.host;
        ObjectRef dialogHolder = this.aiChip;
        ObjectRef dialogHolder2 = this.siftChip;
        Intrinsics.checkNotNullParameter(settingsPanel, "this$0");
        Intrinsics.checkNotNullParameter(dialogHolder, "$aiChip");
        Intrinsics.checkNotNullParameter(dialogHolder2, "$siftChip");
        // For example, useSift true gives "sift"; if "sift" is already stored, nothing below runs.
        String desiredMode = bool ? "sift" : "ai";
        Service context = settingsPanel.service;
        Intrinsics.checkNotNullParameter(context, "c");
        String mode = DisplayUtils.getPreferences(context).getString("ai_location_mode", "ai");
        // A missing or null stored value counts as "ai". Saving, the chip refresh and onSettingsChange
        // happen only on a real change, so tapping the chip that is already selected re-applies
        // nothing.
        if (!Intrinsics.areEqual(mode != null ? mode : "ai", desiredMode)) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the refresh below already reads the new mode.
            DisplayUtils.getPreferences(context).edit().putString("ai_location_mode", desiredMode).apply();
            SettingsPanel.updateLocationChips(settingsPanel, dialogHolder, dialogHolder2);
            settingsPanel.onSettingsChange.invoke();
        }
    }
}
