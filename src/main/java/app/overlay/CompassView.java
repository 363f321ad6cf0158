/*
 * Draws the compass bubble in one onDraw pass: a ring, a needle, an optional direction label and
 * the minimap marker, all sized from the view's shorter side so they scale with the bubble. The
 * public fields are set from outside and read fresh on each frame. setAiEnabled is the only member
 * here that calls invalidate itself. One Paint is reused for every shape, so each step sets the
 * style, colour and width it needs.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.nav.DirectionTable;
import util.DisplayUtils;

/**
 * The compass in the bubble: a needle toward the direction to go (degrees, 0 = up, clockwise; below
 * 0 = none yet), and, with locating on, the guide's place on the minimap (focusPoint, fractions)
 * with its heading; with show_direction_text on, the needle's direction by name.
 */
public final class CompassView extends View {
    public float direction = -1f;
    public float lastValidDirection = -1f;
    public float[] focusPoint;
    public Float focusHeading;
    public boolean aiEnabled;
    public boolean editMode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompassView(Context context) {
        super(context);
    }

    public void setAiEnabled(boolean on) {
        aiEnabled = on;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        // r is half the shorter side, so everything fits the view; a 200x120 view gives r = 60.
        float r = Math.min(w, h) / 2f;
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The style must be reset here because the previous frame may have left the shared paint
        // at FILL.
        paint.setStyle(Paint.Style.STROKE);
        // The ring's stroke is 4% of r but never under 2px; with r = 60 it is 2.4px.
        paint.setStrokeWidth(Math.max(2f, r * 0.04f));
        paint.setColor(editMode ? 0xCCFFC107 : 0x88FFFFFF);
        // The radius is shrunk by the stroke width so the ring's outer edge stays inside the view.
        canvas.drawCircle(cx, cy, r - paint.getStrokeWidth(), paint);
        // In edit mode a square 0.35r wide is drawn in the bottom-right corner.
        if (editMode) canvas.drawRect(w - r * 0.35f, h - r * 0.35f, w, h, paint);
        // The needle follows lastValidDirection; any value below 0 skips the needle and its label.
        float dir = lastValidDirection;
        if (dir >= 0f) {
            double rad = Math.toRadians(dir);
            paint.setColor(aiEnabled ? 0xFF4CAF50 : 0xFFFFFFFF);
            paint.setStrokeWidth(Math.max(3f, r * 0.09f));
            // Screen y grows downward, so x uses sin and y subtracts cos. At 90° the tip is at (cx
            // + 0.75r, cy), pointing right.
            canvas.drawLine(cx, cy, cx + (float) Math.sin(rad) * r * 0.75f, cy - (float) Math.cos(rad) * r * 0.75f, paint);
            // 显示方向文字: the direction's name, across the centre from the needle.
            if (DisplayUtils.prefs(getContext()).getBoolean("show_direction_text", false)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(r * 0.3f);
                // The label sits 0.45r from the centre on the side opposite the needle, lowered by
                // 0.1r toward its baseline.
                canvas.drawText(DirectionTable.nameOf(dir), cx - (float) Math.sin(rad) * r * 0.45f,
                        cy + (float) Math.cos(rad) * r * 0.45f + r * 0.1f, paint);
                // The stroke style is restored because the paint is shared with later drawing.
                paint.setStyle(Paint.Style.STROKE);
            }
        }
        float[] p = focusPoint;
        if (p != null) {
            // The fractions scale to view pixels; (0.5, 0.5) is the centre.
            float px = p[0] * w;
            float py = p[1] * h;
            Float heading = focusHeading;
            // The red colour stays set for both the heading line and the dot that follows.
            paint.setColor(0xFFFF5252);
            if (heading != null) {
                double rad = Math.toRadians(heading);
                canvas.drawLine(px, py, px + (float) Math.sin(rad) * r * 0.3f, py - (float) Math.cos(rad) * r * 0.3f, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(px, py, Math.max(3f, r * 0.08f), paint);
        }
    }
}
