/*
 * Draws cutout regions loaded from MaskStore and, in edit mode, lets one touch gesture move or
 * resize a single region. Each region is stored as fractions of the view size, and mapToRect turns
 * it into pixels for both drawing and hit-testing. ACTION_DOWN picks the topmost region and
 * records its bounds and the touch point. Each ACTION_MOVE recomputes the bounds from that record
 * plus the finger offset. ACTION_UP or ACTION_CANCEL clears the selection, saves the whole list
 * through MaskStore and calls onChanged.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.nav.Logger;
import kotlin.jvm.functions.Function0;
import util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 遮挡物编辑视图：显示、拖动、缩放遮挡区域。
 */
public final class MaskOverlayView extends View {
    /**
     * Fractions of width and height, normally 0 to 1; later entries are drawn on top and
     * hit-tested first, and the list is changed in place.
     */
    public final ArrayList<CutoutBounds> masks;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint labelPaint;
    public boolean editMode;
    public Function0 onChanged;
    /**
     * -1 means no gesture is in progress; it is set on ACTION_DOWN and reset on ACTION_UP or
     * ACTION_CANCEL.
     */
    public int selectedIndex = -1;
    public boolean resizing;
    /**
     * Touch point and bounds captured on ACTION_DOWN; each ACTION_MOVE starts again from these, so
     * clamping on one move does not carry into the next.
     */
    public float touchDownX;
    public float touchDownY;
    public float startLeft;
    public float startTop;
    public float startRight;
    public float startBottom;

    public MaskOverlayView(Context context) {
        super(context);
        this.masks = MaskStore.load(context);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, used by all three paints.
        Paint fillPaint = new Paint(1);
        fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint = fillPaint;
        Paint strokePaint = new Paint(1);
        strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint = strokePaint;
        Paint labelPaint = new Paint(1);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setTextSize(DisplayUtils.dpToPx(context, 10f));
        labelPaint.setColor(-1);
        this.labelPaint = labelPaint;
    }

    /**
     * Example: left 0.1, top 0.2, right 0.5, bottom 0.4 in a 1000x500 view gives a rectangle of
     * (100,100,500,200). A circle takes the smaller side, min(400, 100) = 100, giving
     * (100,100,200,200), so it stays round whatever the aspect ratio.
     */
    public static void mapToRect(CutoutBounds cutoutBounds, int width, int height, RectF rectF) {
        float left = cutoutBounds.left * ((float) width);
        float top = cutoutBounds.top * ((float) height);
        if (cutoutBounds.circle) {
            float size = Math.min((cutoutBounds.right - cutoutBounds.left) * ((float) width), (cutoutBounds.bottom - cutoutBounds.top) * ((float) height));
            rectF.set(left, top, left + size, top + size);
            return;
        }
        rectF.set(left, top, cutoutBounds.right * ((float) width), cutoutBounds.bottom * ((float) height));
    }

    /**
     * Smallest side in pixels that a resize may reach: for a circle the larger of 18dp and 2% of
     * the shorter view side, for a rectangle the larger of 4dp and 0.4%; for example, a shorter
     * side of 1080 gives 21.6 and 4.32 for the percentage terms.
     */
    public final float computeHandleSize(boolean forCircle) {
        if (forCircle) {
            return Math.max(DisplayUtils.dpToPx(getContext(), 18f), Math.min(getWidth(), getHeight()) * 0.02f);
        }
        return Math.max(DisplayUtils.dpToPx(getContext(), 4f), Math.min(getWidth(), getHeight()) * 0.004f);
    }

    public final boolean getEditMode() {
        return this.editMode;
    }

    /**
     * Returns the live list rather than a copy, so callers see touch edits and reloads.
     */
    public final List<CutoutBounds> getMasks() {
        return this.masks;
    }

    public final Function0 getOnChanged() {
        return this.onChanged;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (!this.masks.isEmpty()) {
            RectF rectF = new RectF();
            int i = 0;
            for (Object obj : this.masks) {
                // Incremented before use, so labels are numbered from 1.
                i++;
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                CutoutBounds cutoutBounds = (CutoutBounds)obj;
                mapToRect(cutoutBounds, getWidth(), getHeight(), rectF);
                Paint fillPaint = this.fillPaint;
                // Colors are set on every pass because the fill paint is recolored for the handle
                // dot in edit mode.
                fillPaint.setColor(859692183);
                if (cutoutBounds.circle) {
                    canvas.drawOval(rectF, fillPaint);
                } else {
                    canvas.drawRect(rectF, fillPaint);
                }
                Paint strokePaint = this.strokePaint;
                strokePaint.setColor(-868361065);
                strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2f));
                // Dashed outline: 5dp drawn, 4dp gap.
                strokePaint.setPathEffect(new DashPathEffect(new float[]{DisplayUtils.dpToPx(getContext(), 5f), DisplayUtils.dpToPx(getContext(), 4f)}, 0f));
                if (cutoutBounds.circle) {
                    canvas.drawOval(rectF, strokePaint);
                } else {
                    canvas.drawRect(rectF, strokePaint);
                }
                strokePaint.setPathEffect(null);
                if (this.editMode) {
                    fillPaint.setColor(-868361065);
                    // The dot marks the bottom-right corner, the same point onTouchEvent tests for
                    // resizing.
                    canvas.drawCircle(rectF.right, rectF.bottom, DisplayUtils.dpToPx(getContext(), 6f), fillPaint);
                }
                Paint labelPaint = this.labelPaint;
                labelPaint.setTextSize(DisplayUtils.dpToPx(getContext(), 10f));
                String labelText = (cutoutBounds.circle ? "圆形" : "矩形") + i;
                // Centered horizontally, 4dp above the region's top edge.
                canvas.drawText(labelText, rectF.centerX(), rectF.top - DisplayUtils.dpToPx(getContext(), 4f), labelPaint);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // Outside edit mode touches are not consumed, so the view does not intercept them.
        if (!this.editMode) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        // Action 0 is ACTION_DOWN (the else branch), 1 is ACTION_UP, 3 is ACTION_CANCEL and 2 is
        // ACTION_MOVE.
        if (actionMasked != 0) {
            if (actionMasked == 1 || actionMasked == 3) {
                if (this.selectedIndex < 0) {
                    return false;
                }
                Logger.instance.info(this.resizing ? "抠除区域已缩放" : "抠除区域已移动");
                this.selectedIndex = -1;
                this.resizing = false;
                Context context = getContext();
                Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
                // Saved only when a gesture ends, not on each move.
                MaskStore.save(context, this.masks);
                Function0 callback = this.onChanged;
                if (callback != null) {
                    callback.invoke();
                }
                return true;
            } else if (actionMasked != 2) {
                return false;
            } else {
                int i = this.selectedIndex;
                // Ignores a selection that no longer points into the list.
                if (i < 0 || i >= this.masks.size()) {
                    return false;
                }
                CutoutBounds cutoutBounds = this.masks.get(this.selectedIndex);
                float width = (float) getWidth();
                float height = (float) getHeight();
                // A view with no size yet would divide by zero below.
                if (width <= 0.0f || height <= 0.0f) {
                    return false;
                }
                // Starting left and top in pixels; resizing keeps this corner fixed.
                float f = this.startLeft * width;
                float f2 = this.startTop * height;
                if (this.resizing) {
                    float f3 = (this.startRight - this.startLeft) * width;
                    float f4 = (this.startBottom - this.startTop) * height;
                    if (cutoutBounds.circle) {
                        // The new side is the larger starting side plus the larger of the two
                        // finger offsets, so dragging right or down grows it. The range runs from
                        // the handle size up to the room left to the nearer of the right and
                        // bottom edges. Example: side 200 dragged by +30, +10 becomes 230, but at
                        // left 900 in a 1000-wide view it is capped at 100.
                        float max = Math.max(f3, f4) + Math.max(motionEvent.getX() - this.touchDownX, motionEvent.getY() - this.touchDownY);
                        float min = Math.min(width - f, height - f2);
                        float computeHandleSize = computeHandleSize(true);
                        // Math.max keeps the upper bound at least the lower one when the corner
                        // sits near an edge.
                        float o = DisplayUtils.clamp(max, computeHandleSize, Math.max(min, computeHandleSize));
                        cutoutBounds.left = f / width;
                        cutoutBounds.top = f2 / height;
                        cutoutBounds.right = (f + o) / width > 1.0f ? 1.0f : (f + o) / width;
                        cutoutBounds.bottom = (f2 + o) / height > 1.0f ? 1.0f : (f2 + o) / height;
                    } else {
                        float computeHandleSize2 = computeHandleSize(false);
                        // Width and height are clamped independently, each between the handle size
                        // and the distance to its edge.
                        float o2 = DisplayUtils.clamp((motionEvent.getX() - this.touchDownX) + f3, computeHandleSize2, Math.max(width - f, computeHandleSize2));
                        float o3 = DisplayUtils.clamp((motionEvent.getY() - this.touchDownY) + f4, computeHandleSize2, Math.max(height - f2, computeHandleSize2));
                        cutoutBounds.left = f / width;
                        cutoutBounds.top = f2 / height;
                        cutoutBounds.right = (f + o2) / width > 1.0f ? 1.0f : (f + o2) / width;
                        cutoutBounds.bottom = (f2 + o3) / height > 1.0f ? 1.0f : (f2 + o3) / height;
                    }
                } else {
                    float f5 = (this.startRight - this.startLeft) * width;
                    float f6 = (this.startBottom - this.startTop) * height;
                    // A move keeps the size and clamps the top-left corner so the region stays
                    // inside the view. Example: in a 1000-wide view, a region 300 wide starting at
                    // left 800 and dragged by +100 is held at 700.
                    float o4 = DisplayUtils.clamp((motionEvent.getX() - this.touchDownX) + f, 0.0f, Math.max(width - f5, 0.0f));
                    float o5 = DisplayUtils.clamp((motionEvent.getY() - this.touchDownY) + f2, 0.0f, Math.max(height - f6, 0.0f));
                    cutoutBounds.left = o4 / width;
                    cutoutBounds.top = o5 / height;
                    cutoutBounds.right = (o4 + f5) / width > 1.0f ? 1.0f : (o4 + f5) / width;
                    cutoutBounds.bottom = (o5 + f6) / height > 1.0f ? 1.0f : (o5 + f6) / height;
                }
                invalidate();
                return true;
            }
        } else {
            // 从最上层开始查找：命中右下角手柄则缩放，命中区域内部则移动
            RectF rectF = new RectF();
            for (int size = this.masks.size() - 1; -1 < size; size--) {
                CutoutBounds cutoutBounds2 = this.masks.get(size);
                mapToRect(cutoutBounds2, getWidth(), getHeight(), rectF);
                float right = rectF.right;
                float bottom = rectF.bottom;
                // The corner handle, a 24dp radius, is tested before containment, so a touch near
                // the corner resizes rather than moves.
                float hypot = (float) Math.hypot(motionEvent.getX() - right, motionEvent.getY() - bottom);
                Context context2 = getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
                if (hypot <= DisplayUtils.dpToPxFloat(context2, 24f)) {
                    this.selectedIndex = size;
                    this.resizing = true;
                    break;
                } else if (rectF.contains(motionEvent.getX(), motionEvent.getY())) {
                    this.selectedIndex = size;
                    this.resizing = false;
                    break;
                }
            }
            int i3 = this.selectedIndex;
            // An unconsumed ACTION_DOWN means this view gets no further events of that gesture.
            if (i3 < 0) {
                return false;
            }
            CutoutBounds cutoutBounds3 = this.masks.get(i3);
            this.touchDownX = motionEvent.getX();
            this.touchDownY = motionEvent.getY();
            this.startLeft = cutoutBounds3.left;
            this.startTop = cutoutBounds3.top;
            this.startRight = cutoutBounds3.right;
            this.startBottom = cutoutBounds3.bottom;
            return true;
        }
    }

    /** The stored masks again, after the 设置 tab added or removed one. */
    public final void reload() {
        // Clearing and refilling keeps the same list instance, so a list returned by getMasks
        // stays current.
        this.masks.clear();
        this.masks.addAll(MaskStore.load(getContext()));
        invalidate();
    }

    public final void setEditMode(boolean z) {
        // Redraws so the handle dots appear or disappear.
        this.editMode = z;
        invalidate();
    }

    public final void setOnChanged(Function0 callback) {
        // Called after each finished move or resize has been saved.
        this.onChanged = callback;
    }

}
