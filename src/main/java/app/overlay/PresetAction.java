/*
 * Zero-argument function object that runs one SettingsPanel preset action selected by classId and
 * returns Unit. Ids 0 and 1 open the save-preset dialog with a name from nextPresetName and a
 * PrefSetter of kind 13 or 14; 2 and any other id refresh the preset list.
 */
package app.overlay;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PresetAction extends Lambda implements Function0 {
    public final int classId;
    public final SettingsPanel owner;

    public PresetAction(SettingsPanel settingsPanel, int i) {
        // 0 is the arity given to Kotlin's Lambda, matching Function0.
        super(0);
        this.classId = i;
        this.owner = settingsPanel;
    }

    @Override
    public final Object invoke() {
        Unit local;
        // Every branch does the same thing; the choice by classId is made in runPresetAction.
        switch (this.classId) {
            case 0:
                runPresetAction();
                local = Unit.INSTANCE;
                break;
            case 1:
                runPresetAction();
                local = Unit.INSTANCE;
                break;
            case 2:
                runPresetAction();
                local = Unit.INSTANCE;
                break;
            default:
                runPresetAction();
                local = Unit.INSTANCE;
                break;
        }
        return local;
    }

    public final void runPresetAction() {
        switch (this.classId) {
            case 0:
                // Cases 0 and 1 open the same dialog with a suggested next name. They differ only
                // in the title and in the PrefSetter kind passed as the callback.
                this.owner.showSavePresetDialog("保存当前为预设", SettingsPanel.nextPresetName(this.owner), new PrefSetter(this.owner, 13));
                return;
            case 1:
                this.owner.showSavePresetDialog("新建空白预设", SettingsPanel.nextPresetName(this.owner), new PrefSetter(this.owner, 14));
                return;
            // Id 2 and any unknown id behave alike, refreshing the presets.
            case 2:
                this.owner.refreshPresets();
                return;
            default:
                this.owner.refreshPresets();
                return;
        }
    }
}
