/*
 * Immutable group of the strings cardType, expire and bindCount and an int remainSec. equals and
 * hashCode compare and combine them in declaration order, and toString prints each by name.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ParsedInfo {
    public final String cardType;

    public final String expire;

    public final int remainSec;

    public final String bindCount;

    public ParsedInfo(String cardType, String expire, int remainSec, String bindCount) {
        // expire is the only field rejected when null; the other strings are stored without a
        // check.
        Intrinsics.checkNotNullParameter(expire, "expire");
        this.cardType = cardType;
        this.expire = expire;
        this.remainSec = remainSec;
        this.bindCount = bindCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParsedInfo)) {
            return false;
        }
        ParsedInfo that = (ParsedInfo) other;
        // Fields are compared in declaration order and the first mismatch returns false, so later
        // fields are never examined.
        if (!Intrinsics.areEqual(this.cardType, that.cardType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.expire, that.expire)) {
            return false;
        }
        if (this.remainSec != that.remainSec) {
            return false;
        }
        return Intrinsics.areEqual(this.bindCount, that.bindCount);
    }

    @Override
    public final int hashCode() {
        int result = this.cardType.hashCode();
        result = result * 31 + this.expire.hashCode();
        // Integer.hashCode is the value itself, so a remainSec of 60 adds 60 after the running
        // total is multiplied by 31.
        result = result * 31 + Integer.hashCode(this.remainSec);
        result = result * 31 + this.bindCount.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "ParsedInfo(cardType=" + this.cardType + ", expire=" + this.expire + ", remainSec=" + this.remainSec + ", bindCount=" + this.bindCount + ")";
    }
}
