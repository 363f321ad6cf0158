/*
 * Zero-argument action bound to a FloatingPanel and a string. Kind 0 selects the string as the
 * panel's group and refreshes the panel, and every other kind opens the string as a URL.
 */
package app.overlay;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ValueSetterLambda extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    public final FloatingPanel owner;
    public final String value;

    public ValueSetterLambda(FloatingPanel owner, String value, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final Unit invoke() {
        FloatingPanel panel = this.owner;
        String value = this.value;
        int kind = this.kind;
        // The outer and inner switches test the same kind, so kind 0 reaches only the group branch
        // and every other kind reaches only openUrl.
        switch (kind) {
            case 0:
                switch (kind) {
                    case 0:
                        panel.selectedGroup = value;
                        panel.refreshContent();
                        break;
                    default:
                        panel.openUrl(value);
                        break;
                }
                return Unit.INSTANCE;
            default:
                switch (kind) {
                    case 0:
                        panel.selectedGroup = value;
                        panel.refreshContent();
                        break;
                    default:
                        panel.openUrl(value);
                        break;
                }
                return Unit.INSTANCE;
        }
    }
}
