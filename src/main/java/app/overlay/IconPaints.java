/*
 * Holds one drawing kit for the radar. The bounds rect, two paths and several paints are created
 * once per AvatarOverlay so they can be reused on every frame instead of being reallocated.
 */
package app.overlay;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/** The radar's paints, paths and rect, made once and recoloured on each frame by ProgressRingView. */
public final class IconPaints {
    public final AvatarOverlay host;
    public final RectF bounds = new RectF();
    public final Paint strokePaint = stroke(Paint.Cap.BUTT);
    public final Path pathMain = new Path();
    public final Paint roundJoinPaint = stroke(Paint.Cap.ROUND);
    public final Paint whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint darkFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path pathAlt = new Path();
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint whiteStrokePaint = stroke(Paint.Cap.BUTT);
    public final Paint capStrokePaint = stroke(Paint.Cap.ROUND);

    public IconPaints(AvatarOverlay host) {
        this.host = host;
        // Only this paint gets round joins; the other stroke paints keep the default join.
        roundJoinPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Every stroke paint is anti-aliased and differs here only by its cap.
     */
    private static Paint stroke(Paint.Cap cap) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(cap);
        return paint;
    }
}
