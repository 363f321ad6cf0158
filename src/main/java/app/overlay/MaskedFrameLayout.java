/*
 * Lays out children as a plain FrameLayout. When a provider is set, it renders the children into
 * an offscreen layer, lets the provider draw over them with maskPaint, then composites the layer.
 * Because maskPaint uses DST_OUT, whatever the provider paints removes the children's pixels
 * underneath it.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.FrameLayout;

/**
 * FrameLayout whose drawn content has a shape cut out by the current mask provider.
 */
public final class MaskedFrameLayout extends FrameLayout {
    /**
     * Called with the canvas and maskPaint during draw, and null turns masking off. Setting it
     * does not invalidate, so a new mask appears on the next redraw.
     */
    public Function2 maskProvider;
    public final Paint layerPaint = new Paint();
    public final Paint maskPaint = new Paint(1);

    public MaskedFrameLayout(Context ctx) {
        super(ctx);
        Intrinsics.checkNotNullParameter(ctx, "context");
        // Opaque black carries full alpha, so DST_OUT fully clears the pixels it covers.
        this.maskPaint.setColor(-16777216);
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public final Function2 getMaskProvider() {
        return this.maskProvider;
    }

    public final void setMaskProvider(Function2 maskProvider) {
        this.maskProvider = maskProvider;
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Function2 it = this.maskProvider;
        // With no provider, or a zero size, a layer would serve no purpose, so the view draws
        // normally.
        if (it == null || getWidth() <= 0 || getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        // Draw children into a layer, then punch out the mask with DST_OUT
        int layer = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), this.layerPaint);
        super.draw(canvas);
        it.invoke(canvas, this.maskPaint);
        canvas.restoreToCount(layer);
    }
}
