package app.render;

/**
 * How the radar draws its edge arrow for one pose: the bearing to the guide relative to the
 * player's facing (angle), the turn needed to face the guide's way (tilt), the colour band, the
 * pulse period in seconds, the pulse strength, and how far out the arrow sits (progress, 0 = at
 * the guide, 1 = far).
 */
public final class ArrowStyle {
    public final float angle;
    public final Float tilt;
    public final int color;
    public final float period;
    public final float intensity;
    public final float progress;

    public ArrowStyle(float angle, Float tilt, int color, float period, float intensity, float progress) {
        this.angle = angle;
        this.tilt = tilt;
        this.color = color;
        this.period = period;
        this.intensity = intensity;
        this.progress = progress;
    }
}
