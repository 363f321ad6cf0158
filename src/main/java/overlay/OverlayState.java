package overlay;

import android.content.Context;
import android.content.Intent;

import com.dorlarel.phone.OverlayService;

/** Stops the floating windows' service (and with it every window). */
public final class OverlayState {
    private OverlayState() {
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, OverlayService.class));
    }
}
