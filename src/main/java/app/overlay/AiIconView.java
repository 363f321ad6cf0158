/*
 * Custom view that draws a four-cornered icon scaled to its smaller side. It then draws three thin
 * lines from three of the corners to a shared inner point. The filled flag and iconColor decide
 * the paint styles and colours. Their setters call invalidate, so the next draw rebuilds both
 * paths from the current size.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/**
 * Draws an outlined or filled four-point shape with three lines meeting at an inner point.
 * When filled, the lines use a light or dark shade that contrasts with the icon color.
 */
public final class AiIconView extends View {
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, so both paints draw with smoothed edges.
     */
    public final Paint fillPaint = new Paint(1);
    public final Paint strokePaint = new Paint(1);
    public final Path trianglePath = new Path();
    public final Path linesPath = new Path();
    public boolean filled;
    /**
     * -1 is 0xFFFFFFFF, opaque white.
     */
    public int iconColor = -1;

    public AiIconView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        fillPaint.setStrokeMiter(10f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean getFilled() {
        return filled;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setFilled(boolean value) {
        filled = value;
        invalidate();
    }

    public void setIconColor(int color) {
        iconColor = color;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // The icon takes 86% of the smaller side. A 100×200 view gives a size of 86, a radius of
        // 43 and a centre at (50, 100).
        float size = Math.min(getWidth(), getHeight()) * 0.86f;
        // Before layout or at zero size nothing is drawn.
        if (size <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size * 0.5f;
        // Each corner is an offset from the centre in units of r. With r 43 and centre (50, 100),
        // the right tip is at about (90.9, 88.0).
        float tx = cx + (0.95f * r);
        float ty = cy + (-0.28f * r);
        float lx = cx + (-0.50f * r);
        float ly = cy + (-0.72f * r);
        float bx = cx + (-0.70f * r);
        float by = cy + (0.18f * r);
        float nx = cx + (-0.10f * r);
        float ny = cy + (0.82f * r);
        // The inner point where the three lines meet, slightly left of and below the centre.
        float hx = cx + (-0.56f * r);
        float hy = cy + (0.14f * r);

        trianglePath.reset();
        trianglePath.moveTo(tx, ty);
        trianglePath.lineTo(lx, ly);
        trianglePath.lineTo(bx, by);
        trianglePath.lineTo(nx, ny);
        trianglePath.close();

        // Stroke widths grow with the icon but never go below 1.25 and 0.85 px. Size 86 gives 5.16
        // and 3.01, while size 10 gives the floors.
        float fillStroke = Math.max(1.25f, size * 0.06f);
        float detailStroke = Math.max(0.85f, size * 0.035f);
        fillPaint.setColor(iconColor);
        fillPaint.setStrokeWidth(fillStroke);
        // Outlined mode draws only the shape's stroke; filled mode fills it as well.
        fillPaint.setStyle(filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawPath(trianglePath, fillPaint);

        if (filled) {
            // Perceived brightness from the weights 0.299, 0.587 and 0.114 on a 0 to 255 scale.
            // The colour's alpha is ignored.
            int lum = (int) ((0.299f * Color.red(iconColor))
                    + (0.587f * Color.green(iconColor))
                    + (0.114f * Color.blue(iconColor)));
            // Dark colours get white lines and light ones near-black; white (255) gives 30, and
            // pure red (about 76) gives 255.
            int small = lum < 175 ? 255 : 30;
            strokePaint.setColor(Color.argb(210, small, small, small));
        } else {
            strokePaint.setColor(iconColor);
        }
        strokePaint.setStrokeWidth(detailStroke);
        linesPath.reset();
        // Each moveTo starts a separate segment, so the lines aren't joined to each other. The
        // fourth corner gets no line.
        linesPath.moveTo(tx, ty);
        linesPath.lineTo(hx, hy);
        linesPath.moveTo(lx, ly);
        linesPath.lineTo(hx, hy);
        linesPath.moveTo(nx, ny);
        linesPath.lineTo(hx, hy);
        canvas.drawPath(linesPath, strokePaint);
    }
}
