/*
 * One-argument callback for the floating panel's text-input dialogs, where kind decides what the
 * entered string does. Kinds 0 and 1 store the string as the panel's search query. Every other
 * kind tries to create a group with that name and select it.
 */
package app.overlay;

import kotlin.jvm.functions.Function1;
import app.core.ListUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlin.Unit;
import util.DisplayUtils;

public final class InputCallbackLambda extends Lambda implements Function1 {
    public final int kind;
    public final FloatingPanel owner;

    public InputCallbackLambda(FloatingPanel owner, int kind) {
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p0) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                handleInput((String) p0);
                return Unit.INSTANCE;
            case 1:
                handleInput((String) p0);
                return Unit.INSTANCE;
            default:
                handleInput((String) p0);
                return Unit.INSTANCE;
        }
    }

    public final void handleInput(String it) {
        int kind = this.kind;
        FloatingPanel panel = this.owner;
        switch (kind) {
            case 0:
            case 1:
                Intrinsics.checkNotNullParameter(it, "it");
                // The raw, untrimmed text becomes the query; nothing here refreshes the panel.
                panel.searchQuery = it;
                break;
            default:
                Intrinsics.checkNotNullParameter(it, "name");
                // When addGroup returns false, a toast is shown and the selected group is left
                // unchanged. On success, the trimmed name becomes the selected group.
                if (ListUtils.addGroup(panel.appContext, it)) {
                    panel.selectedGroup = StringsKt.trim(it).toString();
                } else {
                    DisplayUtils.showToast(panel.appContext, "分组已存在");
                }
                break;
        }
    }
}
