/*
 * One-argument function whose behaviour is chosen by kind when it is built. Kind 0 turns a name
 * into a Preset. Any other kind puts prefix in front of a line, so prefix "> " and line "ab" give
 * "> ab".
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PresetLineMapper extends Lambda implements Function1 {
    public final int kind;
    public final String prefix;

    public PresetLineMapper(String prefix, int kind) {
        // Arity 1 matches the single argument that invoke takes.
        super(1);
        this.kind = kind;
        this.prefix = prefix;
    }

    @Override
    public final Object invoke(Object o) {
        int i = this.kind;
        String str = this.prefix;
        switch (i) {
            case 0: {
                // Maps a preset name to a Preset, marking it active when it is the current one
                String it = (String) o;
                Intrinsics.checkNotNull(it);
                return new Preset(it, Intrinsics.areEqual(it, str));
            }
            default: {
                String line = (String) o;
                Intrinsics.checkNotNullParameter(line, "line");
                return str + line;
            }
        }
    }
}
