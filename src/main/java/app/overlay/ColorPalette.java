/*
 * Immutable holder for eight packed color ints, with field-by-field equality, a matching hash and
 * a readable dump, so two palettes built from the same eight numbers behave as the same key in
 * hash-based collections.
 */
package app.overlay;

public final class ColorPalette {
    public final int accent;
    public final int light;
    public final int dark;
    public final int core;
    public final int edge;
    public final int shadow;
    public final int snow;
    public final int glow;

    public ColorPalette(int accent, int light, int dark, int core, int edge, int shadow, int snow, int glow) {
        this.accent = accent;
        this.light = light;
        this.dark = dark;
        this.core = core;
        this.edge = edge;
        this.shadow = shadow;
        this.snow = snow;
        this.glow = glow;
    }

    /**
     * Equal only to another ColorPalette whose eight ints all match, compared in declaration order
     * so the first mismatch ends the check.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ColorPalette)) return false;
        ColorPalette colors = (ColorPalette) obj;
        return this.accent == colors.accent
                && this.light == colors.light
                && this.dark == colors.dark
                && this.core == colors.core
                && this.edge == colors.edge
                && this.shadow == colors.shadow
                && this.snow == colors.snow
                && this.glow == colors.glow;
    }

    /**
     * Polynomial hash over the fields in declaration order: accent is multiplied by 31 seven times
     * and glow is added last. For example accent=1 with the rest 0 gives 31^7 = 27512614111, which
     * wraps in int arithmetic to 1742810335, while glow=1 with the rest 0 gives 1.
     * Integer.hashCode returns its argument, so equal palettes always hash alike.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.accent) * 31;
        result = (Integer.hashCode(this.light) + result) * 31;
        result = (Integer.hashCode(this.dark) + result) * 31;
        result = (Integer.hashCode(this.core) + result) * 31;
        result = (Integer.hashCode(this.edge) + result) * 31;
        result = (Integer.hashCode(this.shadow) + result) * 31;
        result = (Integer.hashCode(this.snow) + result) * 31;
        return Integer.hashCode(this.glow) + result;
    }

    /**
     * Prints the label Colors( rather than the class name, with each field as a signed decimal int
     * in declaration order.
     */
    public String toString() {
        int i = this.accent;
        int i17 = this.light;
        int i2 = this.dark;
        int i3 = this.core;
        int i4 = this.edge;
        int i5 = this.shadow;
        int i6 = this.snow;
        int i7 = this.glow;
        StringBuilder sb = new StringBuilder("Colors(accent=");
        sb.append(i);
        sb.append(", light=");
        sb.append(i17);
        sb.append(", dark=");
        sb.append(i2);
        sb.append(", core=");
        sb.append(i3);
        sb.append(", edge=");
        sb.append(i4);
        sb.append(", shadow=");
        sb.append(i5);
        sb.append(", snow=");
        sb.append(i6);
        sb.append(", glow=");
        sb.append(i7);
        sb.append(")");
        return sb.toString();
    }
}
