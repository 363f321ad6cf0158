/*
 * Immutable value of two int coordinates and a long gap. equals, hashCode and toString are all
 * built from those three fields, so two points with the same values can stand in for each other as
 * map keys or set members.
 */
package app.core;

public final class ClickPoint {
    public final int x;

    public final int y;

    public final long gapMs;

    public ClickPoint(int x, int y, long gapMs) {
        this.x = x;
        this.y = y;
        this.gapMs = gapMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClickPoint)) {
            return false;
        }
        ClickPoint that = (ClickPoint) other;
        if (this.x != that.x) {
            return false;
        }
        if (this.y != that.y) {
            return false;
        }
        return this.gapMs == that.gapMs;
    }

    @Override
    public final int hashCode() {
        // Fields fold in declaration order with multiplier 31; for x=1, y=2, gapMs=3 the result is
        // (1*31+2)*31+3 = 1026.
        int result = Integer.hashCode(this.x);
        result = result * 31 + Integer.hashCode(this.y);
        result = result * 31 + Long.hashCode(this.gapMs);
        return result;
    }

    @Override
    public final String toString() {
        return "ClickPoint(x=" + this.x + ", y=" + this.y + ", gapMs=" + this.gapMs + ")";
    }
}
