/*
 * Bundles a counter and two nullable float overrides with the AvatarOverlay fixed at construction.
 */
package app.overlay;

public final class AnimState {
    public int count;
    public Float strengthOverride;
    public Float angleOverride;

    public final AvatarOverlay target;

    public AnimState(AvatarOverlay overlay) {
        target = overlay;
    }

}
