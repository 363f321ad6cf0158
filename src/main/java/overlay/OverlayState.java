package overlay;

import android.content.Context;
import android.content.Intent;

import com.dorlarel.phone.OverlayService;

/** Stops the floating windows' service (and with it every window); wraps angle differences. */
public final class OverlayState {
    public final int kind;
    public final int value;

    public OverlayState(int kind, int value) {
        this.kind = kind;
        this.value = value;
    }

    /** An angle difference in degrees wrapped into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        return ((degrees % 360.0f) + 540.0f) % 360.0f - 180.0f;
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, OverlayService.class));
    }
}
