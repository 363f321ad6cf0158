/*
 * Each listener holds one fixed int value and the full list of sibling option views, so tapping
 * any option restyles the whole list. Kind 0 writes "sprite_style" and other kinds write
 * "sprite_color" in "lanren_prefs", using the settings panel's service as the Context. apply()
 * updates the in-memory preferences at once and writes to disk in the background, so the setting
 * is in place before the restyle and the onSettingsChange call.
 */
package app.overlay;

import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * Tap on a sprite style option (kind 0) or a color option (other kinds). The value is stored, the
 * option views are restyled, then onSettingsChange re-applies the settings.
 */
public final class StyleColorClickListener implements View.OnClickListener {
  public final int kind;
  public final SettingsPanel owner;
  public final int value;
  public final List items;

  public StyleColorClickListener(SettingsPanel owner, int value, ArrayList items, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.value = value;
    this.items = items;
  }

  @Override
  public final void onClick(View view) {
    int kind = this.kind;
    int value = this.value;
    List items = this.items;
    SettingsPanel owner = this.owner;
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(items, "$buttons");
        Context ctx = owner.service;
        Intrinsics.checkNotNullParameter(ctx, "c");
        ctx.getSharedPreferences("lanren_prefs", 0).edit().putInt("sprite_style", value).apply();
        SettingsPanel.applySpriteStyles(owner, items);
        owner.onSettingsChange.invoke();
        break;

      default:
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(items, "$dots");
        Context ctx2 = owner.service;
        Intrinsics.checkNotNullParameter(ctx2, "c");
        ctx2.getSharedPreferences("lanren_prefs", 0).edit().putInt("sprite_color", value).apply();
        SettingsPanel.applySpriteColors(owner, items);
        owner.onSettingsChange.invoke();
        break;

    }
  }
}
