/*
 * Zero-argument callback that adds one shape item row to the given layout through
 * SettingsPanel.addShapeItem and returns Unit. The kind fixed at construction picks the flag that
 * is passed.
 */
package app.overlay;

import android.widget.LinearLayout;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FolderToggleTask extends Lambda implements Function0 {
    public final int kind;
    public final SettingsPanel owner;
    public final LinearLayout layout;

    public FolderToggleTask(int i, LinearLayout layout, SettingsPanel settingsPanel) {
        super(0);
        this.kind = i;
        this.owner = settingsPanel;
        this.layout = layout;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        SettingsPanel settingsPanel = this.owner;
        LinearLayout linearLayout = this.layout;
        // Both outer branches make the same choice, so only kind 0 versus any other value matters.
        // Kind 0 passes true, and kinds such as 1 or 5 pass false.
        switch (i) {
            case 0:
                switch (i) {
                    case 0:
                        SettingsPanel.addShapeItem(settingsPanel, linearLayout, true);
                        return kotlin.Unit.INSTANCE;
                    default:
                        SettingsPanel.addShapeItem(settingsPanel, linearLayout, false);
                        return kotlin.Unit.INSTANCE;
                }
            default:
                switch (i) {
                    case 0:
                        SettingsPanel.addShapeItem(settingsPanel, linearLayout, true);
                        return kotlin.Unit.INSTANCE;
                    default:
                        SettingsPanel.addShapeItem(settingsPanel, linearLayout, false);
                        return kotlin.Unit.INSTANCE;
                }
        }
    }
}
