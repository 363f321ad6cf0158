/*
 * Single-argument callback whose meaning, and the type of its stored data, depend on mode. Modes 0
 * and 3 pass a string through forward: mode 0 to the FloatingBrowser in data, mode 3 to the
 * callback in data. Mode 1 runs a callback on a zero argument, mode 2 stores a Switch, and modes 4
 * and above turn the argument into a string or a result.
 */
package app.overlay;

import android.widget.Switch;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import java.util.Collection;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

/**
 * Single-argument callback whose behaviour is chosen by {@code mode}.
 */
public final class MultiAction extends Lambda implements Function1 {
    public final int mode;
    public final Object data;

    public MultiAction(int mode, Object data) {
        super(1);
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (mode) {
            case 0:
                // Modes 0 and 3 share forward, which chooses its target by mode, not by this case.
                forward((String) p0);
                break;
            case 1:
                // Only an argument whose int value is exactly 0 runs the callback held in data;
                // any other value does nothing.
                if (((Number) p0).intValue() == 0) {
                    ((Function0) data).invoke();
                }
                break;
            // Stores the received Switch in the field b of the Ref.ObjectRef holder in data, where code
            // holding the same holder can read it.
            case 2:
                Switch toggle = (Switch) p0;
                Intrinsics.checkNotNullParameter(toggle, "it");
                ((Ref.ObjectRef) data).element = toggle;
                break;
            case 3:
                forward((String) p0);
                break;
            case 4:
                boolean isSelf;
                Object item = p0;
                // Reference equality, so only the very object in data prints as "(this
                // Collection)"; an equal but distinct object prints through String.valueOf, and
                // null prints as "null".
                isSelf = item == ((Collection) data);
                return isSelf ? "(this Collection)" : String.valueOf(item);
            default:
                // Any mode above 4 expects an IntRange and returns StringsKt.substring applied to the
                // CharSequence in data and that value.
                IntRange match = (IntRange) p0;
                Intrinsics.checkNotNullParameter(match, "it");
                return StringsKt.substring((CharSequence) data, match);
        }
        // Modes 0 to 3 return Unit.INSTANCE; modes 4 and above return their own value from inside the
        // switch.
        return Unit.INSTANCE;
    }

    // Mode 0 loads the string in the browser; other modes pass it to the wrapped callback.
    public final void forward(String value) {
        switch (mode) {
            case 0: {
                FloatingBrowser owner = (FloatingBrowser) data;
                Intrinsics.checkNotNullParameter(value, "it");
                // The string is passed to the browser's loadUrl unchanged, with 0 as its second
                // argument.
                owner.loadUrl(value, 0L);
                break;
            }
            default: {
                // Any mode but 0 treats data as a single-argument callback; forward is only
                // reached from modes 0 and 3.
                Function1 owner = (Function1) data;
                Intrinsics.checkNotNullParameter(value, "value");
                owner.invoke(value);
                break;
            }
        }
    }
}
