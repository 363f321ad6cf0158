package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.projection.MediaProjectionManager;
import android.widget.Toast;

/**
 * The app's small helpers (dp sizes, toasts, preferences), called from every part under the
 * name DisplayUtils.
 */
public final class DisplayUtils {
    /** The app's version name, cached by MainActivity so that it can be read without a Context. */
    public static String versionName = "";

    private DisplayUtils() {
    }

    public static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lanren_prefs", 0);
    }

    /** Whether the screen-capture consent can be asked for on this device. */
    public static boolean canPromptCapture(Context context) {
        return context.getSystemService(MediaProjectionManager.class) != null;
    }

    /** The AI heading (direction or view cone) reads the screen. */
    public static boolean isNavigationCaptureEnabled(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("ai_direction_enabled", false) || prefs.getBoolean("ai_view_cone_enabled", false);
    }

    /** Locating the guide on the minimap reads the screen. */
    public static boolean isTrackingCaptureEnabled(Context context) {
        return prefs(context).getBoolean("ai_location_enabled", false);
    }

    /** Set while AutoClickService is connected: the floating windows then use its accessibility overlay type. */
    public static boolean overlayEnabled;
    public static Context appContext;

    public static float dpFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The bar's saved place: bar_x, bar_y (-1 when never saved) and the screen size they were saved at (0). */
    public static int[] screenInfo(Context context) {
        SharedPreferences p = prefs(context);
        return new int[]{p.getInt("bar_x", -1), p.getInt("bar_y", -1), p.getInt("bar_ref_w", 0), p.getInt("bar_ref_h", 0)};
    }

    public static Drawable roundedBackground(Context context, int fillColor, int radius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
