/*
 * Draws a movable, resizable circular target inside its own bounds and keeps where it sits as
 * fractions of the view size in shared preferences, so the placement survives restarts and size
 * changes. The constructor reads the three fractions. onSizeChanged calls updateRegion, which
 * turns them into a pixel offset and diameter, and onDraw paints from those pixels. In edit mode,
 * onTouchEvent chooses move or resize on down and changes the pixels on each move. On up or cancel
 * it turns the pixels back into fractions and writes them under the keys the constructor reads.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import util.DisplayUtils;
import app.nav.Logger;

public final class AiRegionView extends View {
    /**
     * Diameter in pixels. It stays zero until updateRegion runs with a non-empty size, and onDraw
     * draws nothing while it is zero.
     */
    public float circleSize;
    /**
     * When false, onTouchEvent consumes nothing and no resize handle is drawn.
     */
    public boolean editMode;
    /**
     * A down event sets at most one of isMoving and isResizing, and up or cancel clears both; each
     * move event acts on whichever one is set.
     */
    public boolean isMoving;
    public boolean isResizing;
    /**
     * Top-left corner of the circle's bounding square, in view pixels, kept within
     * 0..width-circleSize and 0..height-circleSize.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Offsets and diameter captured on down. Each move computes from these plus the total finger
     * travel, so a value clamped at an edge during one move does not shift later ones.
     */
    public float startOffsetX;
    public float startOffsetY;
    public float startSize;
    /**
     * fracX and fracY are positions within the free travel (0 is the left or top edge, 1 the right
     * or bottom edge). fracSize is the diameter over the smaller view side. These defaults match
     * the constructor's fallback values.
     */
    public float fracX = 0.6f;
    public float fracY = 0.5f;
    public float fracSize = 0.36f;
    /**
     * Finger position at down, the origin for both move and resize deltas.
     */
    public float downX;
    public float downY;
    /**
     * Paint flag 1 is ANTI_ALIAS_FLAG.
     */
    public final Paint fillPaint = new Paint(1);
    public final Paint strokePaint = new Paint(1);
    public final Paint textPaint = new Paint(1);

    public AiRegionView(Context ctx) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "context");
        Paint fillPaint = this.fillPaint;
        fillPaint.setStyle(Paint.Style.FILL);
        Paint strokePaint = this.strokePaint;
        strokePaint.setStyle(Paint.Style.STROKE);
        Paint textPaint = this.textPaint;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(DisplayUtils.dpToPx(ctx, 10.0f));
        textPaint.setColor(-1);
        // Reads the same preferences file and keys that onTouchEvent writes on release; the
        // defaults apply until a first save.
        this.fracX = ctx.getSharedPreferences("lanren_prefs", 0).getFloat("ai_region_frac_x", 0.6f);
        this.fracY = ctx.getSharedPreferences("lanren_prefs", 0).getFloat("ai_region_frac_y", 0.5f);
        this.fracSize = ctx.getSharedPreferences("lanren_prefs", 0).getFloat("ai_region_frac_size", 0.36f);
    }

    public final boolean getEditMode() {
        return this.editMode;
    }

    public final void setEditMode(boolean z) {
        this.editMode = z;
        invalidate();
    }

    // Recomputes the circle's size and position from the stored fractions of the view size
    public final void updateRegion() {
        int w = getWidth();
        int h = getHeight();
        // Before layout both sizes are zero. Skipping here keeps circleSize at zero, so onDraw
        // returns early.
        if (w > 0 && h > 0) {
            float base = Math.min(w, h);
            float minSize = getMinSize();
            float f = base;
            // The upper bound never falls below the minimum, so coerceIn is never given a min
            // above its max, which it would reject, on a view smaller than 44dp.
            float maxSize = Math.max(getMinSize(), f);
            float desired = this.fracSize * f;
            // Example: a 1080x1920 view gives base 1080 and desired 0.36*1080 = 388.8. If 44dp is
            // 132px, that lies inside 132..1080, so the diameter is 388.8.
            float size = RangesKt.coerceIn(desired, minSize, maxSize);
            this.circleSize = size;
            // Free travel for the top-left corner, set to zero when the circle is as wide as the
            // view or wider.
            float maxX = w - size;
            if (maxX < 0.0f) {
                maxX = 0.0f;
            }
            float maxY = h - size;
            if (maxY < 0.0f) {
                maxY = 0.0f;
            }
            // Continuing the example: maxX = 1080 - 388.8 = 691.2, so fracX 0.6 gives offsetX
            // 414.72; maxY = 1531.2, and fracY 0.5 gives 765.6. The clamp stops an out-of-range
            // fraction from placing the circle outside the view.
            this.offsetX = RangesKt.coerceIn(this.fracX * maxX, 0.0f, maxX);
            this.offsetY = RangesKt.coerceIn(this.fracY * maxY, 0.0f, maxY);
            invalidate();
        }
    }

    /**
     * Smallest allowed diameter, 44dp in pixels, shared by updateRegion and the resize gesture.
     */
    public final float getMinSize() {
        Context ctx = getContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
        return DisplayUtils.dpToPx(ctx, 44.0f);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each new size, such as after a rotation, recomputes the pixels from the stored
        // fractions, so the circle keeps its relative place.
        updateRegion();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float size = this.circleSize;
        if (size <= 0.0f) {
            return;
        }
        float cx = this.offsetX + (size / 2.0f);
        float cy = this.offsetY + (size / 2.0f);
        float radius = size / 2.0f;
        // The paints are shared across steps and frames, so each step sets its own color, width
        // and path effect before drawing.
        Paint fillPaint = this.fillPaint;
        fillPaint.setColor(570475263);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        Paint strokePaint = this.strokePaint;
        strokePaint.setColor(-872365313);
        Context ctxOutline = getContext();
        Intrinsics.checkNotNullExpressionValue(ctxOutline, "getContext(...)");
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(ctxOutline, 2.0f));
        // Clears any dash so the outline is solid.
        strokePaint.setPathEffect(null);
        canvas.drawCircle(cx, cy, radius, strokePaint);
        strokePaint.setColor(-1711276033);
        Context ctxFrame = getContext();
        Intrinsics.checkNotNullExpressionValue(ctxFrame, "getContext(...)");
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(ctxFrame, 1.0f));
        float[] dashIntervals = new float[2];
        Context ctxDash = getContext();
        Intrinsics.checkNotNullExpressionValue(ctxDash, "getContext(...)");
        dashIntervals[0] = DisplayUtils.dpToPx(ctxDash, 4.0f);
        Context ctxGap = getContext();
        Intrinsics.checkNotNullExpressionValue(ctxGap, "getContext(...)");
        dashIntervals[1] = DisplayUtils.dpToPx(ctxGap, 3.0f);
        // Dash of 4dp, gap of 3dp, phase zero.
        DashPathEffect dashEffect = new DashPathEffect(dashIntervals, 0.0f);
        strokePaint.setPathEffect(dashEffect);
        // Dashed square with half-side at 70% of the radius
        float inset = 0.7f * radius;
        canvas.drawRect(new RectF(cx - inset, cy - inset, cx + inset, inset + cy), strokePaint);
        // Removing the dash here keeps the crosshair and ticks below solid.
        strokePaint.setPathEffect(null);
        strokePaint.setColor(1728053247);
        Context ctxCross = getContext();
        Intrinsics.checkNotNullExpressionValue(ctxCross, "getContext(...)");
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(ctxCross, 1.0f));
        // The crosshair arms reach 85% of the radius, so they stop short of the outline.
        float crossHalf = 0.85f * radius;
        canvas.drawLine(cx - crossHalf, cy, cx + crossHalf, cy, strokePaint);
        canvas.drawLine(cx, cy - crossHalf, cx, cy + crossHalf, strokePaint);
        strokePaint.setColor(-861944833);
        Context ctxTicks = getContext();
        Intrinsics.checkNotNullExpressionValue(ctxTicks, "getContext(...)");
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(ctxTicks, 1.5f));
        int[] angles = {0, 90, 180, 270};
        for (int angle : angles) {
            // Subtracting 90 degrees moves angle 0 to the top: cos(-90°) = 0 and sin(-90°) = -1,
            // so the first tick points up and the others point right, down and left.
            double rad = Math.toRadians(angle - 90);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            // Each tick runs from 86% of the radius out to the outline.
            float x1 = cx + (cos * radius * 0.86f);
            float y1 = cy + (sin * radius * 0.86f);
            float x2 = cx + (cos * radius);
            float y2 = cy + (sin * radius);
            canvas.drawLine(x1, y1, x2, y2, strokePaint);
        }
        // The handle sits at the same spot onTouchEvent tests, and it is only shown in edit mode.
        if (this.editMode) {
            fillPaint.setColor(-872365313);
            // Resize handle toward the lower right of the circle
            float handleX = size * 0.31f + (size / 2.0f + this.offsetX);
            float handleY = size * 0.31f + (size / 2.0f + this.offsetY);
            Context ctxHandle = getContext();
            Intrinsics.checkNotNullExpressionValue(ctxHandle, "getContext(...)");
            canvas.drawCircle(handleX, handleY, DisplayUtils.dpToPx(ctxHandle, 5.0f), fillPaint);
        }
        // The label is centered above the circle, with its baseline 3dp over the top edge.
        float textY = cy - radius;
        Context ctxText = getContext();
        Intrinsics.checkNotNullExpressionValue(ctxText, "getContext(...)");
        canvas.drawText("AI 识别区域", cx, textY - DisplayUtils.dpToPx(ctxText, 3.0f), this.textPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Outside edit mode no event is consumed, so touches are not taken by this view.
        if (!this.editMode) {
            return false;
        }
        switch (event.getActionMasked()) {
            case 0:
                float cx = this.offsetX + (this.circleSize / 2.0f);
                float cy = this.offsetY + (this.circleSize / 2.0f);
                // The handle center lies 0.31 of the diameter right of and below the circle
                // center. That is about 0.44 of the diameter along the diagonal, so it lies inside
                // the circle.
                float handleCx = this.circleSize * 0.31f + (this.circleSize / 2.0f + this.offsetX);
                float handleCy = this.circleSize * 0.31f + (this.circleSize / 2.0f + this.offsetY);
                float distToHandle = (float) Math.hypot(event.getX() - handleCx, event.getY() - handleCy);
                Context ctxHandle = getContext();
                Intrinsics.checkNotNullExpressionValue(ctxHandle, "getContext(...)");
                float handleTouchRadius = DisplayUtils.dpToPxFloat(ctxHandle, 22.0f);
                // The handle is tested first, so a touch within 22dp of it starts a resize even
                // though that point is also inside the circle.
                if (distToHandle <= handleTouchRadius) {
                    this.isResizing = true;
                } else {
                    float distToCenter = (float) Math.hypot(event.getX() - cx, event.getY() - cy);
                    if (distToCenter <= this.circleSize / 2.0f) {
                        this.isMoving = true;
                    } else {
                        // A down outside both targets is not consumed, so the view receives no
                        // further events of that gesture.
                        return false;
                    }
                }
                this.downX = event.getX();
                this.downY = event.getY();
                this.startOffsetX = this.offsetX;
                this.startOffsetY = this.offsetY;
                this.startSize = this.circleSize;
                return true;
            case 1:
            case 3:
                // Only a gesture that started on the circle or the handle is saved; an up with
                // neither flag set just returns true.
                if (this.isMoving || this.isResizing) {
                    Logger.info(this.isResizing ? "AI 识别区域已缩放" : "AI 识别区域已移动");
                    this.isMoving = false;
                    this.isResizing = false;
                    int w = getWidth();
                    int h = getHeight();
                    if (w > 0 && h > 0 && this.circleSize > 0.0f) {
                        float maxX = w - this.circleSize;
                        if (maxX < 0.0f) {
                            maxX = 0.0f;
                        }
                        float maxY = h - this.circleSize;
                        if (maxY < 0.0f) {
                            maxY = 0.0f;
                        }
                        // This is the inverse of updateRegion: offset divided by free travel. When
                        // the circle fills an axis the travel is zero, and the fraction becomes 0
                        // instead of a division by zero.
                        this.fracX = maxX > 0.0f ? this.offsetX / maxX : 0.0f;
                        this.fracY = maxY > 0.0f ? this.offsetY / maxY : 0.0f;
                        // Example: a diameter of 388.8 in a 1080x1920 view stores 0.36.
                        this.fracSize = this.circleSize / Math.min(w, h);
                        Context ctx = getContext();
                        Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
                        float fx = this.fracX;
                        float fy = this.fracY;
                        float fs = this.fracSize;
                        // The stored values are clamped to 0..1, and size to 0.05..1, while the
                        // fields keep the unclamped values. apply writes in the background.
                        ctx.getSharedPreferences("lanren_prefs", 0).edit().putFloat("ai_region_frac_x", RangesKt.coerceIn(fx, 0.0f, 1.0f)).putFloat("ai_region_frac_y", RangesKt.coerceIn(fy, 0.0f, 1.0f)).putFloat("ai_region_frac_size", RangesKt.coerceIn(fs, 0.05f, 1.0f)).apply();
                    }
                }
                return true;
            case 2:
                if (this.isResizing) {
                    float dx = event.getX() - this.downX;
                    float dy = event.getY() - this.downY;
                    // Resize follows the mean of horizontal and vertical travel. A drag 40px right
                    // and 20px down grows the diameter by 30px, and an up-left drag shrinks it.
                    float delta = (dx + dy) / 2.0f;
                    float raw = this.startSize + delta;
                    int width = getWidth();
                    int height = getHeight();
                    // Same bounds as updateRegion: at least 44dp and at most the smaller view
                    // side. The offset is not changed here, so the circle grows toward the lower
                    // right.
                    this.circleSize = RangesKt.coerceIn(raw, getMinSize(), Math.max(getMinSize(), Math.min(width, height)));
                } else if (this.isMoving) {
                    this.offsetX = this.startOffsetX + (event.getX() - this.downX);
                    this.offsetY = this.startOffsetY + (event.getY() - this.downY);
                } else {
                    // A move event with no gesture in progress is not consumed.
                    return false;
                }
                // After either change the offsets are clamped again so the whole circle stays
                // inside the view. During a resize this pulls the circle back when it would grow
                // past the right or bottom edge.
                float maxX2 = getWidth() - this.circleSize;
                if (maxX2 < 0.0f) {
                    maxX2 = 0.0f;
                }
                float maxY2 = getHeight() - this.circleSize;
                if (maxY2 < 0.0f) {
                    maxY2 = 0.0f;
                }
                this.offsetX = RangesKt.coerceIn(this.offsetX, 0.0f, maxX2);
                this.offsetY = RangesKt.coerceIn(this.offsetY, 0.0f, maxY2);
                invalidate();
                return true;
            default:
                return false;
        }
    }
}
