/*
 * One-argument callback with three roles chosen by kind. Kinds 0 and 1 receive a name from the
 * save dialog and copy or rename the preset called name to it. Any other kind receives a menu
 * index for that preset: 0 applies it, 1 and 2 open the save dialog with a new kind 0 or kind 1
 * lambda, and 3 deletes it. Apply, delete, copy and rename each end with refreshPresets.
 */
package app.overlay;

import app.format.StringFormat;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import util.DisplayUtils;

public final class PresetActionLambda extends Lambda implements Function1 {
    public final int kind;
    public final SettingsPanel owner;
    public final String name;

    public PresetActionLambda(SettingsPanel settingsPanel, String str, int i) {
        super(1);
        this.kind = i;
        this.owner = settingsPanel;
        this.name = str;
    }

    @Override
    public final Object invoke(Object obj) {
        Function1 listener;
        int i = this.kind;
        SettingsPanel owner = this.owner;
        String name = this.name;
        switch (i) {
            case 0:
                applyName((String) obj);
                break;
            case 1:
                applyName((String) obj);
                break;
            default:
                // Any index other than 0 to 3 does nothing.
                switch (((Number) obj).intValue()) {
                    case 0:
                        listener = owner.onPresetApply;
                        listener.invoke(name);
                        owner.refreshPresets();
                        break;
                    case 1:
                        // The dialog starts from the current name plus a suffix; the copy itself
                        // happens later, when the dialog calls the new lambda.
                        owner.showSavePresetDialog("复制预设", StringFormat.format(name, " 副本"), new PresetActionLambda(owner, name, 0));
                        break;
                    case 2:
                        owner.showSavePresetDialog("重命名预设", name, new PresetActionLambda(owner, name, 1));
                        break;
                    case 3:
                        listener = owner.onPresetDelete;
                        listener.invoke(name);
                        owner.refreshPresets();
                        break;
                    default:
                        break;
                }
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    // Kind 0 copies the preset to the entered name, any other kind renames it
    public final void applyName(String input) {
        int i = this.kind;
        String name = this.name;
        SettingsPanel owner = this.owner;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(input, "dest");
                toastIfRefused(owner.onPresetCopy.invoke(name, input), input);
                owner.refreshPresets();
                return;
            default:
                Intrinsics.checkNotNullParameter(input, "newName");
                toastIfRefused(owner.onPresetRename.invoke(name, input), input);
                owner.refreshPresets();
                return;
        }
    }

    // A copy or rename the store refused: the name is taken (the name dialog already refuses a blank one).
    private void toastIfRefused(Object done, String input) {
        // Only an exact Boolean false shows the toast; true, null or any other result counts as
        // success.
        if (Boolean.FALSE.equals(done)) {
            // The entered name is trimmed before it goes into the message.
            DisplayUtils.showToast(owner.service, "预设已存在：" + StringsKt.trim((CharSequence) input));
        }
    }
}
