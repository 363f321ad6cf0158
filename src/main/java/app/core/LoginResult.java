/*
 * Immutable result bundling a boolean ok, an int status, a required message, a raw List of fields
 * and an int remainSec. Every field takes part in equals, hashCode and toString in declaration
 * order, so two results are equal only when all five match.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LoginResult {
    public final boolean ok;

    public final int status;

    public final String message;

    public final List fields;

    public final int remainSec;

    public LoginResult(boolean ok, int status, String message, List fields, int remainSec) {
        // Only message is null-checked here. The list is stored by reference, not copied, so later
        // changes to it by its owner show through this object.
        Intrinsics.checkNotNullParameter(message, "message");
        this.ok = ok;
        this.status = status;
        this.message = message;
        this.fields = fields;
        this.remainSec = remainSec;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LoginResult)) {
            return false;
        }
        LoginResult that = (LoginResult) other;
        if (this.ok != that.ok) {
            return false;
        }
        if (this.status != that.status) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
        }
        // List equality goes element by element and depends on order, so the same fields in
        // another order make the results unequal.
        if (!Intrinsics.areEqual(this.fields, that.fields)) {
            return false;
        }
        return this.remainSec == that.remainSec;
    }

    @Override
    public final int hashCode() {
        // ok seeds the hash with 1 or 0, so results that differ only in ok differ in hash by 31^4,
        // taken modulo 2^32.
        int result = this.ok ? 1 : 0;
        result = result * 31 + Integer.hashCode(this.status);
        result = result * 31 + this.message.hashCode();
        result = result * 31 + this.fields.hashCode();
        result = result * 31 + Integer.hashCode(this.remainSec);
        return result;
    }

    @Override
    public final String toString() {
        return "LoginResult(ok=" + this.ok + ", status=" + this.status + ", message=" + this.message + ", fields=" + this.fields + ", remainSec=" + this.remainSec + ")";
    }
}
