/*
 * Immutable record holding a nullable url and title, a long time, a required category and a long
 * progress. equals and hashCode use all five fields in declaration order, so entries that differ
 * only in progress are distinct.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class LinkEntry {
    public final String url;

    public final String title;

    public final long time;

    public final String category;

    public final long progress;

    public LinkEntry(String url, String title, long time, String category, long progress) {
        // Only category is checked; url and title may be null, and equals, hashCode and toString
        // all accept that.
        Intrinsics.checkNotNullParameter(category, "category");
        this.url = url;
        this.title = title;
        this.time = time;
        this.category = category;
        this.progress = progress;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LinkEntry)) {
            return false;
        }
        LinkEntry that = (LinkEntry) other;
        // Intrinsics.areEqual is null-safe, so two entries whose url is null still match on that
        // field.
        if (!Intrinsics.areEqual(this.url, that.url)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, that.title)) {
            return false;
        }
        if (this.time != that.time) {
            return false;
        }
        if (!Intrinsics.areEqual(this.category, that.category)) {
            return false;
        }
        return this.progress == that.progress;
    }

    @Override
    public final int hashCode() {
        // A null url or title contributes 0 before the multiply by 31, which keeps hashCode in
        // line with the null-tolerant equals.
        int result = this.url == null ? 0 : this.url.hashCode();
        result = result * 31 + (this.title == null ? 0 : this.title.hashCode());
        result = result * 31 + Long.hashCode(this.time);
        result = result * 31 + this.category.hashCode();
        result = result * 31 + Long.hashCode(this.progress);
        return result;
    }

    @Override
    public final String toString() {
        return "LinkEntry(url=" + this.url + ", title=" + this.title + ", time=" + this.time + ", category=" + this.category + ", progress=" + this.progress + ")";
    }
}
