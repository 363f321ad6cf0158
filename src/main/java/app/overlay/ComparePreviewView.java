/*
 * Draws a side-by-side comparison of a DetectionResult as two equal circles with text below. The
 * left circle holds bitmap2 with a direction arrow from score1. The right circle holds bitmap1
 * with a crosshair at (score2, score3), each a fraction of that circle's bounding square. Five
 * text lines of sizes, confidences and timings follow. onMeasure fixes circleSize from the width
 * and a cap based on screen height, and onDraw reads circleSize and draws nothing while result is
 * null. Every paint and the clip path are built once in the constructor and reused on each draw.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import app.pose.DetectionResult;
import util.DisplayUtils;

import java.util.Arrays;

// 对比预览：左侧圆内为 img2 识别区域及方向箭头，右侧圆内为 img1 提醒区域及定位标记，下方为识别数据。
public final class ComparePreviewView extends View {
    /**
     * Gap used around and between the circles; three of them are counted across the width (left
     * edge, middle, right edge) and vertically in onMeasure.
     */
    public final float padding;
    public final float topOffset;
    /**
     * Space reserved under the circles for the five text lines drawn in onDraw.
     */
    public final float bottomHeight;
    public final Paint titlePaint;
    public final Paint valuePaint;
    public final Paint infoPaint;
    public final Paint backgroundPaint;
    public final Paint ringPaint;
    public final Paint markerPaint;
    public final Paint arrowShadowPaint;
    public final Paint arrowPaint;
    public final Paint arrowHeadPaint;
    public final Path clipPath;
    /**
     * onDraw returns without drawing anything while this is null.
     */
    public DetectionResult result;
    /**
     * Circle diameter in pixels, written by onMeasure and read by onDraw; it stays 0 until the
     * first measure.
     */
    public float circleSize;

    public ComparePreviewView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.padding = DisplayUtils.dp(context, 6.0f);
        this.topOffset = DisplayUtils.dp(context, 13.0f);
        this.bottomHeight = DisplayUtils.dp(context, 64.0f);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the negative color ints are packed ARGB values, -1
        // being opaque white.
        Paint paint = new Paint(1);
        paint.setColor(-1);
        paint.setTextSize(DisplayUtils.dp(context, 9.0f));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        this.titlePaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setColor(-1);
        paint2.setTextSize(DisplayUtils.dp(context, 9.0f));
        paint2.setTypeface(Typeface.MONOSPACE);
        this.valuePaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setColor(-6306817);
        paint3.setTextSize(DisplayUtils.dp(context, 9.0f));
        paint3.setTypeface(Typeface.MONOSPACE);
        this.infoPaint = paint3;
        Paint paint4 = new Paint(1);
        paint4.setStyle(Paint.Style.FILL);
        paint4.setColor(-15723489);
        this.backgroundPaint = paint4;
        Paint paint5 = new Paint(1);
        paint5.setStyle(Paint.Style.STROKE);
        paint5.setStrokeWidth(DisplayUtils.dp(context, 1.5f));
        paint5.setColor(-868385793);
        this.ringPaint = paint5;
        Paint paint6 = new Paint(1);
        paint6.setStyle(Paint.Style.STROKE);
        paint6.setStrokeWidth(DisplayUtils.dp(context, 1.8f));
        paint6.setColor(-11738229);
        this.markerPaint = paint6;
        // The 5dp stroke is drawn beneath the 2dp white arrow so the arrow keeps a visible outline
        // on any image.
        Paint paint7 = new Paint(1);
        paint7.setStyle(Paint.Style.STROKE);
        paint7.setStrokeCap(Paint.Cap.ROUND);
        paint7.setStrokeWidth(DisplayUtils.dp(context, 5.0f));
        paint7.setColor(-1724023809);
        this.arrowShadowPaint = paint7;
        Paint paint8 = new Paint(1);
        paint8.setStyle(Paint.Style.STROKE);
        paint8.setStrokeCap(Paint.Cap.ROUND);
        paint8.setStrokeWidth(DisplayUtils.dp(context, 2.0f));
        paint8.setColor(-1);
        this.arrowPaint = paint8;
        Paint paint9 = new Paint(1);
        paint9.setStyle(Paint.Style.FILL);
        paint9.setColor(-1);
        this.arrowHeadPaint = paint9;
        this.clipPath = new Path();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredSize = MeasureSpec.getSize(widthMeasureSpec);
        float f = this.padding;
        // Two circles plus three paddings fill the width, e.g. 720px wide with 12px padding gives
        // (720 - 36) / 2 = 342px.
        float size = (measuredSize - (f * 3.0f)) / 2.0f;
        // Cap so the view fits in 88% of the screen height, e.g. 1600px tall: 1408 - 26 - 128 - 36
        // = 1218px, so the width-based size of 342 stands.
        float maxCircleSize = ((getContext().getResources().getDisplayMetrics().heightPixels * 0.88f) - this.topOffset) - this.bottomHeight;
        maxCircleSize -= f * 3.0f;
        if (size > maxCircleSize) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            // Only when the cap wins is the size lowered, and never below 56dp, even if the cap is
            // tiny or negative.
            size = Math.max(DisplayUtils.dp(context, 56.0f), maxCircleSize);
        }
        this.circleSize = size;
        // The height spec is not consulted; height is topOffset, circle and bottomHeight plus
        // three paddings, matching the layout onDraw uses.
        setMeasuredDimension(measuredSize, (int) ((f * 3.0f) + (this.topOffset + size + this.bottomHeight)));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        DetectionResult result = this.result;
        if (result == null) {
            return;
        }
        float width = getWidth();
        float radius = this.circleSize / 2.0f;
        float contentTop = this.topOffset + this.padding;
        float padding = this.padding;
        // Circle centres sit two paddings below topOffset, so the circle tops are at topOffset + 2
        // × padding.
        float centerY = contentTop + padding + radius;
        float leftCenterX = padding + radius;
        float rightCenterX = (width - padding) - radius;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        // Titles sit at padding + 10dp, inside the band above the circle tops.
        float labelY = padding + DisplayUtils.dp(context, 10.0f);
        Paint paint = this.titlePaint;
        canvas.drawText("img2 识别区域", leftCenterX, labelY, paint);
        Context context2 = getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        canvas.drawText("img1 提醒区域", rightCenterX, this.padding + DisplayUtils.dp(context2, 10.0f), paint);
        drawCircleImage(canvas, result.bitmap2, leftCenterX, centerY, radius);
        drawCircleImage(canvas, result.bitmap1, rightCenterX, centerY, radius);

        Paint arrowPaint = this.arrowPaint;
        Paint arrowShadowPaint = this.arrowShadowPaint;
        // score1 is used as an angle in degrees clockwise from straight up: sin gives the x offset
        // and cos is subtracted from y because canvas y grows downward, so 0° points up and 90°
        // points right.
        Float f = result.score1;
        if (f != null) {
            double radians = Math.toRadians(f.floatValue());
            // The shaft reaches 72% of the radius, leaving room for the head inside the circle.
            double rcx = (0.72f * radius);
            float leftCenterX2 = leftCenterX;
            float f2 = ((float) (Math.sin(radians) * rcx)) + leftCenterX2;
            float f3 = centerY - ((float) (Math.cos(radians) * rcx));
            // Shadow first, white line second; reversing the order would hide the white line under
            // the wider stroke.
            canvas.drawLine(leftCenterX2, centerY, f2, f3, arrowShadowPaint);
            canvas.drawLine(leftCenterX2, centerY, f2, f3, arrowPaint);
            Context context3 = getContext();
            Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
            float dp = DisplayUtils.dp(context3, 7.0f);
            // Direction of the shaft in canvas coordinates, used to aim the head.
            double atan2 = Math.atan2(f3 - centerY, f2 - leftCenterX2);
            double d = 150.0d;
            // The two barbs are 7dp long at ±150° from the shaft direction, i.e. 30° back from it
            // on each side, closed into a filled triangle at the tip.
            double radians2 = Math.toRadians(d) + atan2;
            double radians3 = atan2 - Math.toRadians(d);
            Path path = new Path();
            path.moveTo(f2, f3);
            path.lineTo((float) (Math.cos(radians2) * dp + f2), (float) (Math.sin(radians2) * dp + f3));
            path.lineTo((float) (Math.cos(radians3) * dp + f2), (float) (Math.sin(radians3) * dp + f3));
            path.close();
            canvas.drawPath(path, this.arrowHeadPaint);
        }

        // 提醒区域定位标记
        Float f3 = result.score2;
        Float f4 = result.score3;
        if (f3 != null && f4 != null) {
            // The marker point is the bounding square's top-left plus the fractions times the
            // diameter; (0.5, 0.5) lands on the centre, while (0, 0) is the square's corner,
            // outside the circle.
            float rightLeft = rightCenterX - radius;
            float titleH = centerY - radius;
            float f3f = f3.floatValue();
            float cs = this.circleSize;
            float mx = rightLeft + (f3f * cs);
            float my = titleH + (f4.floatValue() * cs);

            Context context4 = getContext();
            Intrinsics.checkNotNullExpressionValue(context4, "getContext(...)");
            // Marker ring radius is the larger of 6dp and 10% of the circle radius; the cross arms
            // reach 1.6 times that.
            float size = Math.max(DisplayUtils.dp(context4, 6.0f), radius * 0.1f);

            Paint markerPaint = this.markerPaint;
            canvas.drawCircle(mx, my, size, markerPaint);
            canvas.drawLine(mx - size * 1.6f, my, mx + size * 1.6f, my, markerPaint);
            canvas.drawLine(mx, my - size * 1.6f, mx, my + size * 1.6f, markerPaint);
            // With an angle present, a shorter headless arrow (30% of the radius) points the same
            // way from the marker.
            if (f != null) {
                double radians = Math.toRadians(f.floatValue());
                double rcx = (0.3f * radius);
                float f6 = my - ((float) (Math.cos(radians) * rcx));
                float f7 = ((float) (Math.sin(radians) * rcx)) + mx;
                canvas.drawLine(mx, my, f7, f6, arrowShadowPaint);
                canvas.drawLine(mx, my, f7, f6, arrowPaint);
            }
        }

        String str = "(%.2f, %.2f)";
        String str2 = "%.1f°";

        float centerY2 = centerY + radius + this.padding;
        // Shows "--" when score1 is missing, otherwise one decimal and a degree sign.
        String aStr = f == null ? "--" : String.format(str2, Arrays.copyOf(new Object[]{f}, 1));
        Intrinsics.checkNotNullExpressionValue(aStr, "format(format, *args)");

        String locationStr = "--";
        if (f3 != null && f4 != null) {
            locationStr = String.format(str, Arrays.copyOf(new Object[]{f3, f4}, 2));
            Intrinsics.checkNotNullExpressionValue(locationStr, "format(format, *args)");
        }
        // Sizes read "0×0" when a bitmap is null.
        String str7 = result.bitmap1 != null ? result.bitmap1.getWidth() + "×" + result.bitmap1.getHeight() : "0×0";
        String str8 = result.bitmap2 != null ? result.bitmap2.getWidth() + "×" + result.bitmap2.getHeight() : "0×0";

        String[] strArr = new String[5];
        strArr[0] = "img1 " + str7 + "  img2 " + str8;
        // scale1 is printed as the confidence on the angle line and scale2 on the location line.
        String format = String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(result.scale1)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        strArr[1] = "角度 " + aStr + "  conf " + format;
        String format2 = String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(result.scale2)}, 1));
        Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
        strArr[2] = "定位 " + locationStr + "  conf " + format2;
        strArr[3] = "用时 " + result.time1 + "ms  " + result.mode + "  top" + result.count + "  " + result.backend;
        // Remaining time after subtracting time3 and time4 from time1 is shown as the locating
        // time, e.g. 120 - 15 - 40 = 65ms.
        long processTime = (result.time1 - result.time3) - result.time4;
        strArr[4] = "抓屏" + result.time2 + " 转图" + result.time3 + " 方向" + result.time4 + " 定位" + processTime;
        String[] strArr2 = strArr;
        Context context5 = getContext();
        Intrinsics.checkNotNullExpressionValue(context5, "getContext(...)");
        // First baseline is 9dp below circle bottom plus padding, and each line adds 11dp, so the
        // fifth lands at 53dp, inside the 64dp bottomHeight.
        float nextY = DisplayUtils.dp(context5, 9.0f) + centerY2;
        int i = 0;
        int length = strArr2.length;
        while (i < length) {
            String str9 = strArr2[i];
            // Only the first line (image sizes) uses infoPaint's color; the rest use valuePaint.
            canvas.drawText(str9, this.padding, nextY, i == 0 ? this.infoPaint : this.valuePaint);
            Context context6 = getContext();
            Intrinsics.checkNotNullExpressionValue(context6, "getContext(...)");
            nextY += DisplayUtils.dp(context6, 11.0f);
            i++;
        }
    }

    /**
     * Paints a dark disc, then either placeholder text or the clipped bitmap, then the ring last
     * so it stays on top of the content.
     */
    public final void drawCircleImage(Canvas canvas, Bitmap bitmap, float centerX, float centerY, float radius) {
        canvas.drawCircle(centerX, centerY, radius, this.backgroundPaint);
        // The size check also keeps the scale below from dividing by zero.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            Paint paint = this.titlePaint;
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            canvas.drawText("（暂无画面）", centerX, centerY + DisplayUtils.dp(context, 4.0f), paint);
        } else {
            Path path = this.clipPath;
            path.reset();
            Context context2 = getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
            // Clip 1dp inside the radius so the bitmap edge stays under the ring stroke.
            path.addCircle(centerX, centerY, radius - DisplayUtils.dp(context2, 1.0f), Path.Direction.CW);
            // save/restore limits the clip to this bitmap; without it the ring and the other
            // circle would be clipped too.
            canvas.save();
            canvas.clipPath(path);
            float diameter = radius * 2.0f;
            // Fit-inside scale, e.g. 640×480 into 342px: min(0.534, 0.7125) = 0.534 gives
            // 342×256.5, centred, with the circular clip cutting the corners.
            float scale = Math.min(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            // A null source Rect draws the whole bitmap.
            canvas.drawBitmap(bitmap, (Rect) null, new RectF(centerX - (width / 2.0f), centerY - (height / 2.0f), (width / 2.0f) + centerX, (height / 2.0f) + centerY), (Paint) null);
            canvas.restore();
        }
        canvas.drawCircle(centerX, centerY, radius, this.ringPaint);
    }
}
