/*
 * Two-argument callback for a FloatingBrowser whose behaviour is set by switchingId. Id 0 receives
 * a Canvas and a Paint and draws the owner's mask shapes, scaled to the browser container. Any
 * other id receives a normalized tap position. It builds a script from it and runs that script in
 * the owner's WebView.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Two-argument action for a {@link FloatingBrowser}: case 0 paints the mask shapes onto a canvas,
 * the other case handles a double tap by clicking the Bilibili player's web-fullscreen button when
 * the tap lands inside the player.
 */
public final class PaintOrScriptAction extends Lambda implements Function2 {
    public final int switchingId;
    public final FloatingBrowser owner;

    public PaintOrScriptAction(FloatingBrowser owner, int switchingId) {
        super(2);
        this.switchingId = switchingId;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        FloatingBrowser owner = this.owner;
        switch (switchingId) {
            case 0:
                Canvas canvas = (Canvas) p0;
                Paint paint = (Paint) p1;
                Intrinsics.checkNotNullParameter(canvas, "canvas");
                Intrinsics.checkNotNullParameter(paint, "paint");
                // The masks come from the owner's shortcutBar field. Each CutoutBounds is mapped
                // to the container's current pixel size.
                MaskOverlayView maskView = owner.shortcutBar;
                View container = owner.container;
                int width = container.getWidth();
                int height = container.getHeight();
                // One RectF is reused for every mask; mapToRect writes into it before each draw.
                RectF rect = new RectF();
                java.util.Iterator iterator = maskView.masks.iterator();
                while (iterator.hasNext()) {
                    CutoutBounds cutout = (CutoutBounds) iterator.next();
                    MaskOverlayView.mapToRect(cutout, width, height, rect);
                    // Masks that map to zero or negative width or height are skipped, and the oval
                    // flag picks between an oval and a rectangle.
                    if (rect.width() > 0.0f && rect.height() > 0.0f) {
                        if (!cutout.circle) {
                            canvas.drawRect(rect, paint);
                        } else {
                            canvas.drawOval(rect, paint);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 1:
            default:
                // p0 and p1 are fractions of the view size, such as the ones DoubleTapWebView
                // computes, so 0.5 means the middle.
                float nx = ((Number) p0).floatValue();
                float ny = ((Number) p1).floatValue();
                StringBuilder script = new StringBuilder();
                // The script turns the fractions into document coordinates from the client width
                // and height and finds the element there. It gives up with 'no-el' or 'out' unless
                // that element is inside a player container. The button is then looked up across
                // the whole document, not only under the tapped element. The result strings are
                // 'ok:' plus the selector, 'no-btn' or 'err:' plus the error.
                script.append("\n            (function(nx,ny){\n              try{\n                var cx=document.documentElement.clientWidth;\n                var cy=document.documentElement.clientHeight;\n                var el=document.elementFromPoint(nx*cx,ny*cy);\n                if(!el||!el.closest) return 'no-el';\n                if(!el.closest('#bilibili-player,.bpx-player-container,.bpx-player-primary-area,.bpx-player-video-area')) return 'out';\n                var ss=['div.bpx-player-ctrl-web','.bpx-player-ctrl-web'];\n                for(var i=0;i<ss.length;i++){\n                  var b=document.querySelector(ss[i]);\n                  if(b){b.click();return 'ok:'+ss[i];}\n                }\n                return 'no-btn';\n              }catch(e){return 'err:'+e;}\n            })(");
                // Float.toString output such as 0.5 or 1.0E-5 is also a valid JavaScript number
                // literal.
                script.append(nx);
                script.append(",");
                script.append(ny);
                script.append(");\n        ");
                // The text goes through trimIndent before evaluation. The callback is null, so the
                // script's status string is thrown away here.
                owner.webView.evaluateJavascript(StringsKt.trimIndent(script.toString()), null);
                return Unit.INSTANCE;
        }
    }
}
