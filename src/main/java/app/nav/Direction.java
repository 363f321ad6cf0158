package app.nav;

/**
 * A compass direction: its Chinese name and its angle in degrees (0 = north/up, clockwise).
 */
public final class Direction {
    public final String name;
    public final float angle;

    public Direction(String name, float angle) {
        this.name = name;
        this.angle = angle;
    }
}
