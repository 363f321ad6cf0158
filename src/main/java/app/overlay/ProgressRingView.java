/*
 * Draws two overlay layers on a view that is cleared to transparent each frame, reading everything
 * from the AvatarOverlay reached through state and drawing with shared IconPaints objects. The
 * marker layer places a disc on an inset screen border in the target's direction, with two pulse
 * rings, an outward triangle, a circular avatar and a white rim. The arc layer draws three
 * expanding white arcs below the centre that fade in and out with progress. Each layer has its own
 * condition, so either, both or neither may draw.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.View;

import app.render.ArrowStyle;
import kotlin.ranges.RangesKt;

public final class ProgressRingView extends View {
    /**
     * While this is null, onDraw only clears the canvas.
     */
    public HostedBinding state;

    public ProgressRingView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        HostedBinding binding = this.state;
        if (binding != null) {
            float canvasWidth = getWidth();
            float canvasHeight = getHeight();
            // 尺寸因子：以 1920×1080 为基准，限制在 [0.7, 2.6]
            float sizeFactor = Math.min(canvasWidth / 1920.0f, canvasHeight / 1080.0f);
            // Example: 1080×2400 gives min(0.5625, 2.22) = 0.5625, raised to 0.7; 3840×2160 gives
            // 2.0.
            sizeFactor = Math.max(0.7f, Math.min(2.6f, sizeFactor));
            // The paints, paths and bounds rectangle of IconPaints are reset and reused on every
            // frame.
            Object cachedBounds = binding.host.lifecycleHelper.get();
            IconPaints paints = (IconPaints) cachedBounds;

            AvatarOverlay avatarOverlay = paints.host;
            // The marker layer needs a target style and an offsetX above 0.001, since offsetX also
            // scales marker opacity. The arc layer needs a non-negative angle and an anchor.
            boolean codeHasStateHolder = avatarOverlay.target != null && avatarOverlay.offsetX > 0.001f;
            boolean showSector = false;
            if (((double) avatarOverlay.angle >= 0.0) && avatarOverlay.anchor != null) {
                showSector = true;
            }
            if (codeHasStateHolder || showSector) {
                // The disc radius is 19.6 px at the minimum factor of 0.7.
                float hintRadius = 56.0f * sizeFactor / 2.0f;

                RectF rect = paints.bounds;
                if (codeHasStateHolder) {
                    ArrowStyle arrowStyle = avatarOverlay.target;
                    if (arrowStyle != null) {
                        // lastValue, when set, overrides the style's angle. Degrees run clockwise
                        // from up: 0 gives direction (0, -1) and 90 gives (1, 0), because screen y
                        // grows downward.
                        float displayedTargetAngle = avatarOverlay.lastValue != null ? avatarOverlay.lastValue : arrowStyle.angle;
                        float halfWidth = canvasWidth / 2.0f;
                        float halfHeight = canvasHeight / 2.0f;
                        double angleRadians = Math.toRadians(displayedTargetAngle);
                        float directionX = (float) Math.sin(angleRadians);
                        float directionY = (float) -Math.cos(angleRadians);
                        // 箭头落在方向射线与按比例内收后的屏幕边框的交点上
                        float frac = 1.0f - RangesKt.coerceIn(0.33333334f, 0.0f, 0.95f);
                        // frac is a fixed 2/3, so the border box reaches two thirds of each
                        // half-size. The floor of 1 keeps a tiny view from producing a zero box.
                        float insetL = Math.max(1.0f, halfWidth * frac);
                        float maxDx = Math.max(1.0f, frac * halfHeight);
                        // Each quotient is the ray length to a vertical or horizontal edge. A
                        // near-zero component gets 1e18, so that edge never wins the min. On
                        // 1080×2400, angle 90 lands at (900, 1200) and angle 0 at (540, 400).
                        float tx = Math.abs(directionX) > 1.0E-6f ? insetL / Math.abs(directionX) : 1.0E18f;
                        float targetX = Math.abs(directionY) > 1.0E-6f ? maxDx / Math.abs(directionY) : 1.0E18f;

                        float radialDistance = Math.min(tx, targetX);
                        float centerX = directionX * radialDistance + halfWidth;
                        float centerY = radialDistance * directionY + halfHeight;
                        // 按 1 - scale 把箭头朝屏幕中心回收
                        float pull = Math.min(1.0f, RangesKt.coerceIn(1.0f - avatarOverlay.scale, 0.0f, 1.0f) * 1.35f) * 1.0f;
                        // pull is (1 - clamped scale) × 1.35, capped at 1. Scale 1 keeps the
                        // border spot, and scale 0.5 moves the marker 67.5% inward (x 900 becomes
                        // 657). Any scale at or below about 0.26 reaches the centre.
                        if (pull > 0.0f) {
                            centerX += (halfWidth - centerX) * pull;
                        }
                        if (pull > 0.0f) {
                            centerY += (halfHeight - centerY) * pull;
                        }
                        // The four screenSize values are read as left, top, right, bottom. The
                        // marker's square, of half-side 30 × sizeFactor + hintRadius, is tested
                        // against them, and edge contact alone does not count as overlap.
                        int[] screenSize = avatarOverlay.screenSize;
                        boolean overlapsTarget = false;
                        if (screenSize != null) {
                            float hitRadius = 30.0f * sizeFactor + hintRadius;
                            RectF targetBounds = new RectF(centerX - hitRadius, centerY - hitRadius, centerX + hitRadius, hitRadius + centerY);
                            RectF rawArrowRect = new RectF(screenSize[0], screenSize[1], screenSize[2], screenSize[3]);
                            overlapsTarget = RectF.intersects(targetBounds, rawArrowRect);
                        }
                        // 箭头区域与目标区域相交时不画箭头
                        if (!overlapsTarget) {
                            // Example: offsetX 0.8 and scale 0.5 give opacity 0.4. At or below
                            // 0.001, no part of the marker is drawn.
                            float arrowOpacity = avatarOverlay.offsetX * RangesKt.coerceIn(avatarOverlay.scale, 0.0f, 1.0f);
                            float arrowOpacity01 = RangesKt.coerceIn(arrowOpacity, 0.0f, 1.0f);
                            if (!(arrowOpacity01 <= 0.001f)) {
                                // 两圈向外扩散的脉冲环
                                Paint strokePaint = paints.strokePaint;
                                int ringPairIndex = 0;
                                while (ringPairIndex < 2) {
                                    // The two rings sit half a cycle apart and each wraps its
                                    // progress to [0, 1). A ring grows from hintRadius + 8 ×
                                    // sizeFactor to hintRadius + 24 × sizeFactor while its alpha
                                    // drops from 110 × intensity × opacity to 0. Progress 0.25 at
                                    // full intensity and opacity gives alpha 82.
                                    float ringPhase = ((float) ringPairIndex) * 0.5f;
                                    float ringProgress01 = (avatarOverlay.offsetY / arrowStyle.period + ringPhase) % 1.0f;
                                    float ringRadius = hintRadius + (8.0f + 16.0f * ringProgress01) * sizeFactor;
                                    int ringAlpha = RangesKt.coerceIn((int) ((1.0f - ringProgress01) * 110.0f * arrowStyle.intensity * arrowOpacity01), 0, 255);
                                    if (ringAlpha > 0) {
                                        // The computed alpha replaces the style colour's alpha
                                        // byte; only its RGB bits are kept.
                                        int alphaColor = ringAlpha << 24;
                                        int rgbColor = arrowStyle.color & 0xFFFFFF;
                                        strokePaint.setColor(alphaColor | rgbColor);
                                        strokePaint.setStrokeWidth(Math.max(1.0f, 1.2f * sizeFactor));
                                        canvas.drawCircle(centerX, centerY, ringRadius, strokePaint);
                                    }
                                    ringPairIndex++;
                                }

                                // 指向目标方向的三角箭头
                                float tipDistance = 20.0f * sizeFactor + hintRadius;

                                // The tip lies hintRadius + 20 × sizeFactor out along the
                                // direction and the base hintRadius + 5 × sizeFactor, with corners
                                // 11 × sizeFactor to each side along the perpendicular. The
                                // triangle therefore points away from the disc, toward the target.
                                float baseDistance = 5.0f * sizeFactor + hintRadius;
                                float baseX = directionX * baseDistance + centerX;
                                float baseY = baseDistance * directionY + centerY;

                                float dxL = -directionY * 11.0f * sizeFactor;
                                float dyL = directionX * 11.0f * sizeFactor;

                                // The one path is drawn with roundJoinPaint and then filled white
                                // on top.
                                Path arrowShapePath = paints.pathMain;
                                arrowShapePath.reset();
                                float tipX = directionX * tipDistance + centerX;
                                float tipY = tipDistance * directionY + centerY;
                                arrowShapePath.moveTo(tipX, tipY);
                                arrowShapePath.lineTo(baseX + dxL, baseY + dyL);
                                arrowShapePath.lineTo(baseX - dxL, baseY - dyL);
                                arrowShapePath.close();

                                Paint directionLinePaint = paints.roundJoinPaint;
                                directionLinePaint.setColor(AvatarOverlay.scaleColorAlpha(avatarOverlay, -16249582, arrowOpacity01 * 0.82f));
                                directionLinePaint.setStrokeWidth(Math.max(1.0f, 1.5f * sizeFactor));
                                canvas.drawPath(arrowShapePath, directionLinePaint);

                                Paint whiteFillPaint = paints.whiteFillPaint;
                                whiteFillPaint.setColor(AvatarOverlay.scaleColorAlpha(avatarOverlay, -1, arrowOpacity01));
                                canvas.drawPath(arrowShapePath, whiteFillPaint);

                                Paint darkFillPaint = paints.darkFillPaint;
                                darkFillPaint.setColor(AvatarOverlay.scaleColorAlpha(avatarOverlay, -16051945, arrowOpacity01 * 0.75f));
                                // Draw order is rings, triangle, dark disc, avatar, then the white
                                // rim last.
                                canvas.drawCircle(centerX, centerY, hintRadius, darkFillPaint);

                                Bitmap avatarBitmap = avatarOverlay.avatar;
                                boolean avatarReady = true;
                                // A null, recycled or zero-width avatar leaves the dark disc
                                // showing under the rim.
                                if (avatarBitmap == null || avatarBitmap.isRecycled()) {
                                    avatarReady = false;
                                }

                                // 头像裁成圆形画在圆点内
                                if (avatarReady && avatarBitmap.getWidth() > 0) {
                                    // The avatar is inset by at least 2 px inside the disc. save
                                    // and restore limit the circular clip to this bitmap draw.
                                    float avatarInset = Math.max(2.0f, (2.0f * sizeFactor));
                                    Path clipPath = paints.pathAlt;
                                    clipPath.reset();
                                    clipPath.addCircle(centerX, centerY, hintRadius - avatarInset, Path.Direction.CW);
                                    canvas.save();
                                    canvas.clipPath(clipPath);
                                    rect.set((centerX - hintRadius) + avatarInset, (centerY - hintRadius) + avatarInset, (centerX + hintRadius) - avatarInset, (centerY + hintRadius) - avatarInset);
                                    Paint bitmapPaint = paints.bitmapPaint;

                                    int avatarAlpha = (int) (255 * arrowOpacity01);
                                    int clampedAlpha = RangesKt.coerceIn(avatarAlpha, 0, 255);
                                    bitmapPaint.setAlpha(clampedAlpha);

                                    // A null source rectangle scales the whole bitmap into the
                                    // inset square, and the clip trims its corners.
                                    canvas.drawBitmap(avatarBitmap, null, rect, bitmapPaint);
                                    canvas.restore();
                                }
                                Paint whiteStrokePaint = paints.whiteStrokePaint;
                                whiteStrokePaint.setColor(AvatarOverlay.scaleColorAlpha(avatarOverlay, -1, arrowOpacity01));
                                whiteStrokePaint.setStrokeWidth(Math.max(2.0f, 2.6f * sizeFactor));
                                canvas.drawCircle(centerX, centerY, hintRadius, whiteStrokePaint);
                            }
                        }
                    }
                }
                if (showSector) {
                    Float anchor = avatarOverlay.anchor;
                    if (anchor != null) {
                        float anchorAngle = anchor;
                        // Progress is angle / 3.4. At 3.4 or more it is 1, where the fade-out
                        // reaches 0 and nothing draws.
                        float progress01 = RangesKt.coerceIn(avatarOverlay.angle / 3.4f, 0.0f, 1.0f);
                        // 开头 10% 淡入，0.62 之后淡出
                        float fadeIn = Math.min(1.0f, progress01 / 0.1f);
                        // Example: progress 0.05 gives fade 0.5, progress 0.81 gives (1 - 0.81) /
                        // 0.38 = 0.5, and anything from 0.1 to 0.62 gives 1.
                        float sectorFade = fadeIn * (progress01 < 0.62f ? 1.0f : Math.max(0.0f, (1.0f - progress01) / 0.38f));
                        if (!(sectorFade <= 0.0f)) {
                            // shellPhase holds the centre x. The centre y is 70% of the height,
                            // and horizontal radii span 6% to 28% of the shorter side.
                            float shellPhase = canvasWidth / 2.0f;
                            float shellCenterY = canvasHeight * 0.7f;
                            float minDimensionPx = Math.min(canvasWidth, canvasHeight);
                            float shellInnerRadius = minDimensionPx * 0.06f;
                            float shellOuterRadius = minDimensionPx * 0.28f;
                            // Canvas angles run clockwise from 3 o'clock, so anchor - 90 follows
                            // the marker's from-up convention, and the 150-degree sweep is centred
                            // on it. Anchor 0 spans 195 to 345 degrees, centred straight up.
                            float sectorStartAngle = (anchorAngle - 90) - 75.0f;
                            // The stroke width is the larger of 4.2 × sizeFactor and 2.2 dp.
                            float shellStrokeWidth = Math.max(sizeFactor * 4.2f, avatarOverlay.context.getResources().getDisplayMetrics().density * 2.2f);
                            int ringNumber = 0;
                            while (ringNumber < 3) {
                                // Three arcs a third of a cycle apart each advance 1.7 cycles over
                                // full progress and wrap back inward. Each ellipse is 0.4 as tall
                                // as it is wide, and its alpha falls to 65% of the fade at the
                                // outer radius. With a 1080 px shorter side, ring 0 at progress
                                // 0.5 has phase 0.85 and radius 64.8 + 0.85 × 237.6 ≈ 266.8 px.
                                float ringPhaseOffset = ringNumber / 3.0f + 1.7f * progress01;
                                float ringPhase01 = ringPhaseOffset % 1.0f;
                                float dy = shellInnerRadius + (shellOuterRadius - shellInnerRadius) * ringPhase01;
                                float shellPhaseY = dy * 0.4f;
                                float alphaScale = 1.0f - ringPhase01 * 0.35f;
                                int arcAlpha = (int) (alphaScale * sectorFade * 255.0f);
                                if (arcAlpha > 0) {
                                    rect.set(shellPhase - dy, shellCenterY - shellPhaseY, dy + shellPhase, shellPhaseY + shellCenterY);
                                    // 先画宽而淡的外晕，再画细而亮的弧线
                                    Paint capStrokePaint = paints.capStrokePaint;
                                    // The glow pass uses 40% of the arc alpha, at least 1, at 2.2
                                    // times the stroke width.
                                    capStrokePaint.setColor(Color.argb(RangesKt.coerceIn(Math.max(1, (int) (arcAlpha * 0.4f)), 0, 255), 255, 255, 255));
                                    capStrokePaint.setStrokeWidth(shellStrokeWidth * 2.2f);
                                    canvas.drawArc(rect, sectorStartAngle, 150.0f, false, capStrokePaint);
                                    capStrokePaint.setColor(Color.argb(RangesKt.coerceIn(arcAlpha, 0, 255), 255, 255, 255));
                                    capStrokePaint.setStrokeWidth(shellStrokeWidth);
                                    canvas.drawArc(rect, sectorStartAngle, 150.0f, false, capStrokePaint);
                                }
                                ringNumber++;
                            }
                        }
                    }
                }
            }
        }
    }
}
