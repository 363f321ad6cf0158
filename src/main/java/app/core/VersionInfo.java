/*
 * Immutable set of four optional strings, latest, min, changelog and download, with equality,
 * hashing and a text form over all of them.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class VersionInfo {
    public final String latest;

    public final String min;

    public final String changelog;

    public final String download;

    /**
     * No field is null-checked, so any of the four may be null.
     */
    public VersionInfo(String latest, String min, String changelog, String download) {
        this.latest = latest;
        this.min = min;
        this.changelog = changelog;
        this.download = download;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VersionInfo)) {
            return false;
        }
        VersionInfo that = (VersionInfo) other;
        // Intrinsics.areEqual treats two nulls as equal, so two infos with the same missing fields
        // still match.
        if (!Intrinsics.areEqual(this.latest, that.latest)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.min, that.min)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.changelog, that.changelog)) {
            return false;
        }
        return Intrinsics.areEqual(this.download, that.download);
    }

    @Override
    public final int hashCode() {
        // A null field adds 0, so an info with all four fields null hashes to 0.
        int result = this.latest == null ? 0 : this.latest.hashCode();
        result = result * 31 + (this.min == null ? 0 : this.min.hashCode());
        result = result * 31 + (this.changelog == null ? 0 : this.changelog.hashCode());
        result = result * 31 + (this.download == null ? 0 : this.download.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // The printed label is Info, not the class name.
        return "Info(latest=" + this.latest + ", min=" + this.min + ", changelog=" + this.changelog + ", download=" + this.download + ")";
    }
}
