package app.overlay;

import android.graphics.Color;
import java.util.List;

public abstract class ThemePresets {

    public static final List seasonPresets = w1.c_2.Z(new z1.a_2[]{
            new z1.a_2("默认 · 光泽", 0),
            new z1.a_2("至冬 · 寒气", 1)
    });

    /**
     * Each entry pairs a label with an ARGB colour int; -1 is opaque white.
     */
    public static final List colorPresets = w1.c_2.Z(new z1.a_2[]{
            new z1.a_2("跟随主题", -12747777),
            new z1.a_2("白", -1),
            new z1.a_2("红", -1354411),
            new z1.a_2("粉", -33864),
            new z1.a_2("青", -13249560),
            new z1.a_2("绿", -11347574),
            new z1.a_2("紫", -5800961),
            new z1.a_2("橙", -24515),
            new z1.a_2("金", -15043)
    });

    /**
     * Moves each channel toward 255 by fraction t: t=0 keeps the colour, t=1 gives white. E.g.
     * r=100, t=0.5 gives 100 + (int)77.5 = 177. Expects channels 0..255 and t in 0..1.
     */
    public static int blendColor(int r, int g, int b, float t) {
        int r2 = r + (int) ((255 - r) * t);
        int g2 = g + (int) ((255 - g) * t);
        int b2 = b + (int) ((255 - b) * t);
        return Color.rgb(r2, g2, b2);
    }
}
