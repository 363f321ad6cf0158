/*
 * Draws its image clipped to a circle centered in the view, with a radius of half the shorter side
 * minus 2dp, converted through the host. The path is rebuilt on each draw, so it follows size
 * changes. The save and restore keep the clip from affecting anything drawn after this view.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;
import kotlin.jvm.internal.Intrinsics;

public final class CircleImageView extends ImageView {
    public final Path clipPath;
    public final FloatingBar host;

    public CircleImageView(FloatingBar host, Context ctx) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "context");
        this.host = host;
        this.clipPath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float w = getWidth();
        float h = getHeight();
        float radius = (Math.min(w, h) / 2.0f) - this.host.dpToPxFloat(2.0f);
        this.clipPath.reset();
        this.clipPath.addCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, Path.Direction.CW);
        int savedLayer = canvas.save();
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(savedLayer);
    }
}
