/*
 * Static preset tables of label and int pairs, one for seasons and one for colors, plus a helper
 * that lightens an RGB color toward white.
 */
package app.overlay;

import android.graphics.Color;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public abstract class ThemePresets {

    public static final List seasonPresets = CollectionsKt.listOf(new Pair[]{
            new Pair("默认 · 光泽", 0),
            new Pair("至冬 · 寒气", 1)
    });

    public static final List colorPresets = CollectionsKt.listOf(new Pair[]{
            new Pair("跟随主题", -12747777),
            new Pair("白", -1),
            new Pair("红", -1354411),
            new Pair("粉", -33864),
            new Pair("青", -13249560),
            new Pair("绿", -11347574),
            new Pair("紫", -5800961),
            new Pair("橙", -24515),
            new Pair("金", -15043)
    });

    /**
     * Moves each channel toward 255 by fraction t, truncating toward zero, and returns it opaque
     * through Color.rgb: t=0 keeps the color, t=1 gives 255 on every channel, and r=100 with t=0.5
     * gives 100 + (int) 77.5 = 177.
     */
    public static int blendColor(int r, int g, int b, float t) {
        int r2 = r + (int) ((255 - r) * t);
        int g2 = g + (int) ((255 - g) * t);
        int b2 = b + (int) ((255 - b) * t);
        return Color.rgb(r2, g2, b2);
    }
}
