/*
 * Click handler for a preset row in the settings panel. Kind 0 applies the preset by name through
 * the owner's onPresetApply callback and then refreshes the preset list. Any other kind opens a
 * choice dialog titled with the preset's name, offering switch, copy, rename and delete.
 * PresetAction and PresetActionLambda handle that dialog.
 */
package app.overlay;

import android.view.View;


import app.core.Preset;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PresetMenuListener implements View.OnClickListener {
  public final int kind;
  public final SettingsPanel owner;
  public final Preset preset;

  public PresetMenuListener(SettingsPanel owner, Preset preset, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.preset = preset;
  }

  @Override
  public final void onClick(View view) {
    int kind = this.kind;
    Preset preset = this.preset;
    SettingsPanel owner = this.owner;
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(preset, "$preset");
        owner.onPresetApply.invoke(preset.name);
        owner.refreshPresets();
        break;

      default:
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(preset, "$preset");
        Dialogs.showChoice(owner.service, preset.name,
            CollectionsKt.listOf(new String[]{"切换到此预设", "复制预设", "重命名", "删除预设"}),
            new PresetAction(owner, 3), new PresetActionLambda(owner, preset.name, 2));
        break;

    }
  }
}
