package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lanren_prefs", 0);
    }

    public static Drawable roundedBackground(Context context, int fillColor, int radius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
