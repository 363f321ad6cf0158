/*
 * Saves a switch's checked state under auto_immersive in the lanren_prefs preferences each time it
 * changes; kind and context are fixed at construction.
 */
package listeners;

import android.content.Context;
import android.widget.CompoundButton;

// ----- 1：「自动进入沉浸模式」开关写入 auto_immersive -----
public final class AutoImmersiveListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Context context;

    public AutoImmersiveListener(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // apply() commits in memory at once and writes to disk in the background.
        this.context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("auto_immersive", checked).apply();
    }
}
