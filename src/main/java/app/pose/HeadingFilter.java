/*
 * Filters heading readings in degrees, keeping the last accepted angle and at most one pending
 * outlier between calls. A swing beyond 115 degrees needs confidence of at least 0.85 or a
 * confirming next reading before it replaces the heading.
 */
package app.pose;

import overlay.OverlayState;

public final class HeadingFilter {
    public static final int STABILITY;
    public Float lastAngle;
    public Float pendingAngle;

    static {
        STABILITY = 0;
        new OverlayState(26, 0);
    }

    // Smooths headings in degrees; a large jump is only accepted with high confidence or when confirmed by the next reading.
    public final Float smooth(float raw, float conf) {
        Float last = this.lastAngle;
        if (last == null) {
            this.lastAngle = raw;
            this.pendingAngle = null;
            return raw;
        }

        if (Math.abs(OverlayState.wrapDegrees(raw - last.floatValue())) > 115.0F) {
            if (conf >= 0.85F) {
                this.lastAngle = raw;
                this.pendingAngle = null;
                return raw;
            }

            Float pending = this.pendingAngle;
            if (pending != null) {
                float pendingGap = Math.abs(OverlayState.wrapDegrees(raw - pending.floatValue()));
                float lastWrap = OverlayState.wrapDegrees(pending - last);
                float curWrap = OverlayState.wrapDegrees(raw - pending);
                // The pending reading is confirmed when the new one lies within 35 degrees of it,
                // or when both steps, last to pending and pending to raw, turn the same way.
                if (pendingGap <= 35.0F || lastWrap * curWrap > 0.0F) {
                    this.lastAngle = raw;
                    this.pendingAngle = null;
                    return raw;
                }
            }

            this.pendingAngle = raw;
            // Null means this reading is withheld.
            return null;
        }

        this.pendingAngle = null;
        float diff = OverlayState.wrapDegrees(raw - last);
        // Wrapped changes up to 20 degrees move 70% of the way, so a change of 10 from 100 yields
        // 107; larger ones are applied whole, and the result is normalised into 0..360.
        float alpha = Math.abs(diff) > 20.0F ? 1.0F : 0.7F;
        float smoothed = ((alpha * diff + last) % 360.0F + 360.0F) % 360.0F;
        this.lastAngle = smoothed;
        return smoothed;
    }

}
