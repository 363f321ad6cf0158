package app.pose;

/**
 * One frame's result, handed from the worker to the main thread. heading is the guide's heading
 * in degrees (0 = up, clockwise) with its confidence; x and y are the guide's place on the
 * player's minimap as fractions of its size, with presence as the locate confidence; facing is
 * the player's own heading with facingConf. A null value means "not found this frame".
 */
public final class Pose {
    public final Float heading;
    public final float confidence;
    public final Float x;
    public final Float y;
    public final float presence;
    public final Float facing;
    public final float facingConf;

    public Pose(Float heading, float confidence, Float x, Float y, float presence, Float facing, float facingConf) {
        this.heading = heading;
        this.confidence = confidence;
        this.x = x;
        this.y = y;
        this.presence = presence;
        this.facing = facing;
        this.facingConf = facingConf;
    }
}
