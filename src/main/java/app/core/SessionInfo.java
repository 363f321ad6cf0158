/*
 * Immutable snapshot of a card string, a raw List of fields, a long loginAt, an int
 * remainSecAtLogin and two flags, ok and autoLogin. equals compares all six in declaration order,
 * hashCode folds them with multiplier 31, and toString prints them under the label Info.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SessionInfo {
    public final String card;

    public final List fields;

    public final long loginAt;

    public final int remainSecAtLogin;

    public final boolean ok;

    public final boolean autoLogin;

    public SessionInfo(String card, List fields, long loginAt, int remainSecAtLogin, boolean ok, boolean autoLogin) {
        // Unlike the other result classes here, no argument is null-checked: every value is stored
        // as passed, and the list is kept by reference.
        this.card = card;
        this.fields = fields;
        this.loginAt = loginAt;
        this.remainSecAtLogin = remainSecAtLogin;
        this.ok = ok;
        this.autoLogin = autoLogin;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionInfo)) {
            return false;
        }
        SessionInfo that = (SessionInfo) other;
        if (!Intrinsics.areEqual(this.card, that.card)) {
            return false;
        }
        // The fields list is compared with its own equals, which for a List means element by
        // element, in order.
        if (!Intrinsics.areEqual(this.fields, that.fields)) {
            return false;
        }
        if (this.loginAt != that.loginAt) {
            return false;
        }
        if (this.remainSecAtLogin != that.remainSecAtLogin) {
            return false;
        }
        if (this.ok != that.ok) {
            return false;
        }
        return this.autoLogin == that.autoLogin;
    }

    @Override
    public final int hashCode() {
        int result = this.card.hashCode();
        result = result * 31 + this.fields.hashCode();
        result = result * 31 + Long.hashCode(this.loginAt);
        result = result * 31 + Integer.hashCode(this.remainSecAtLogin);
        // Each flag adds 1 or 0; with ok true and autoLogin false, the last two steps turn a
        // running value h into (h*31+1)*31.
        result = result * 31 + (this.ok ? 1 : 0);
        result = result * 31 + (this.autoLogin ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "Info(card=" + this.card + ", fields=" + this.fields + ", loginAt=" + this.loginAt + ", remainSecAtLogin=" + this.remainSecAtLogin + ", ok=" + this.ok + ", autoLogin=" + this.autoLogin + ")";
    }
}
