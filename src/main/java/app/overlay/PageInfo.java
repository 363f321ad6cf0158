/*
 * Immutable URL-and-title pair that passes the current page to the favourite task. Equality, hash
 * code and text form all use both fields.
 */
package app.overlay;

import kotlin.jvm.internal.Intrinsics;

public final class PageInfo {
    public final String url;
    public final String title;

    public PageInfo(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PageInfo)) {
            return false;
        }
        PageInfo pageInfo = (PageInfo) other;
        // Two PageInfo objects are equal only when both url and title match.
        if (!Intrinsics.areEqual(this.url, pageInfo.url)) {
            return false;
        }
        return Intrinsics.areEqual(this.title, pageInfo.title);
    }

    @Override
    public final int hashCode() {
        // Combines the two fields with the usual factor of 31, so equal objects have equal hashes,
        // as equals requires.
        return (this.url.hashCode() * 31) + this.title.hashCode();
    }

    @Override
    public final String toString() {
        return "PageInfo(url=" + this.url + ", title=" + this.title + ')';
    }
}
