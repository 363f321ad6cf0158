/*
 * Builds a floating overlay row of playback-rate chips and tracks whether it is attached to the
 * window manager. The constructor creates one TextView per entry of RATES, each with a
 * ValueCommitListener carrying its rate. It places the window a quarter across and a third down
 * the screen, then calls updateViews so the starting speed is highlighted. show and dismiss check
 * the attached flag, so repeated calls add or remove the view at most once. updateViews reads the
 * public speed field, so it has to run again after speed changes for the highlight to follow.
 */
package app.overlay;

import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarel.phone.OverlayService;

import kotlin.jvm.internal.Ref;

import util.DisplayUtils;

/** The 倍速 window: one chip per playback rate, the current one highlighted; a tap sets the page's rate. */
public final class SpeedPanel {
    /**
     * Chip order and labels follow this array, and chips is sized from it, so each added rate gets
     * its own chip.
     */
    public static final float[] RATES = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f, 3f};
    public final OverlayService controller;
    public final LinearLayout root;
    public final LinearLayout container;
    public final WindowManager.LayoutParams layoutParams;
    public final TextView[] chips = new TextView[RATES.length];
    /**
     * The current rate is matched against RATES with a 0.001 tolerance in updateViews, so a value
     * between two entries highlights no chip.
     */
    public float speed;
    /**
     * True between show and dismiss; it keeps the view from being added twice or removed while
     * detached.
     */
    public boolean attached;

    public SpeedPanel(OverlayService controller, float speed) {
        this.controller = controller;
        this.speed = speed;
        root = new LinearLayout(controller);
        container = root;
        int pad = DisplayUtils.dp(controller, 6f);
        root.setPadding(pad, pad, pad, pad);
        root.setBackground(DisplayUtils.roundedBackground(controller, 0xE6141A26, DisplayUtils.dp(controller, 16f), 0x59FFFFFF, 1));
        for (int i = 0; i < RATES.length; i++) {
            TextView chip = new TextView(controller);
            float r = RATES[i];
            // Whole rates print without a decimal: 2f gives "2×", while 1.25f gives "1.25×" and
            // 0.5f gives "0.5×".
            chip.setText((r == (int) r ? String.valueOf((int) r) : String.valueOf(r)) + "×");
            chip.setTextColor(0xFFFFFFFF);
            chip.setGravity(Gravity.CENTER);
            // Chips get half the window's vertical padding, rounded down: with pad at 6dp in
            // pixels, that is 6dp on the sides and about 3dp above and below.
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            chip.setOnClickListener(new ValueCommitListener(this, r));
            chips[i] = chip;
            root.addView(chip);
        }
        // -2 is WRAP_CONTENT for both sides; FLAG_NOT_FOCUSABLE leaves key input with the window
        // beneath.
        layoutParams = new WindowManager.LayoutParams(-2, -2, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // START|TOP makes x and y offsets from the top-left corner, so on a 1080×2400 screen the
        // panel starts at (270, 800).
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        Point size = getScreenSize();
        layoutParams.x = size.x / 4;
        layoutParams.y = size.y / 3;
        // A drag on the window's edge moves it, kept on screen.
        root.setOnTouchListener(new WindowDragTouchListener(this, new Ref.IntRef(), new Ref.IntRef(),
                new Ref.FloatRef(), new Ref.FloatRef(), new Ref.IntRef(), new Ref.IntRef()));
        // Highlights the chip for the speed passed to the constructor before the window is first
        // shown.
        updateViews();
    }

    public WindowManager getWindowManager() {
        return controller.getSystemService(WindowManager.class);
    }

    public Point getScreenSize() {
        android.graphics.Rect b = getWindowManager().getCurrentWindowMetrics().getBounds();
        return new Point(b.width(), b.height());
    }

    /** Highlights the chip of the current speed. */
    public void updateViews() {
        for (int i = 0; i < RATES.length; i++) {
            boolean on = Math.abs(RATES[i] - speed) < 0.001f;
            // Chips that are not current get a null background, which clears any earlier
            // highlight.
            chips[i].setBackground(on ? DisplayUtils.roundedBackground(controller, 0xD93D7BFF, DisplayUtils.dp(controller, 12f), 0, 0) : null);
        }
    }

    public void show() {
        if (attached) return;
        getWindowManager().addView(root, layoutParams);
        // The flag is set only after addView returns, so if adding throws, the panel stays marked
        // detached.
        attached = true;
    }

    public void dismiss() {
        if (!attached) return;
        // The flag is cleared before removal and removal errors are swallowed, so a later show can
        // still add the view even if it was already gone.
        attached = false;
        try {
            getWindowManager().removeView(root);
        } catch (Throwable ignored) {
        }
    }
}
