/*
 * Immutable preset entry holding a required name and an active flag. Equality and hashing cover
 * both, so the same name with a different flag is a different value. PresetLineMapper kind 0
 * builds these, setting active when the name matches the name it was given.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class Preset {
    public final String name;

    public final boolean active;

    public Preset(String name, boolean active) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.active = active;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Preset)) {
            return false;
        }
        Preset that = (Preset) other;
        if (!Intrinsics.areEqual(this.name, that.name)) {
            return false;
        }
        return this.active == that.active;
    }

    @Override
    public final int hashCode() {
        int result = this.name.hashCode();
        result = result * 31 + (this.active ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "Preset(name=" + this.name + ", active=" + this.active + ")";
    }
}
