/*
 * Deletes the mask entry at a fixed index. It loads the list from MaskStore, removes that entry,
 * saves the list, rebuilds the shape rows and then calls onSettingsChange.
 */
package app.overlay;

import android.widget.LinearLayout;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import java.util.ArrayList;

public final class RemoveItemAction extends Lambda implements Function0 {
    public final SettingsPanel folder;
    public final int index;
    public final LinearLayout layout;

    public RemoveItemAction(int i, LinearLayout linearLayout, SettingsPanel settingsPanel) {
        super(0);
        this.folder = settingsPanel;
        this.index = i;
        this.layout = linearLayout;
    }

    @Override
    public final Object invoke() {
        SettingsPanel settingsPanel = this.folder;
        ArrayList items = MaskStore.load(settingsPanel.service);
        // An index out of range, such as 2 in a two-item list, leaves storage and the layout
        // untouched and notifies no one.
        if (this.index >= 0 && this.index < items.size()) {
            items.remove(this.index);
            MaskStore.save(settingsPanel.service, items);
            // The list is stored before the refresh, so the rebuilt rows show the new contents.
            // onSettingsChange runs last.
            SettingsPanel.refreshShapeList(this.layout, this.folder);
            this.folder.onSettingsChange.invoke();
        }
        return kotlin.Unit.INSTANCE;
    }
}
