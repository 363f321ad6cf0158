/*
 * Immutable result of a boolean ok, an int status and a required message. Equality, hashing and
 * the text form use the three fields in that order.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class UnbindResult {
    public final boolean ok;

    public final int status;

    public final String message;

    public UnbindResult(boolean ok, int status, String message) {
        // The null check on message lets hashCode call message.hashCode without a guard.
        Intrinsics.checkNotNullParameter(message, "message");
        this.ok = ok;
        this.status = status;
        this.message = message;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UnbindResult)) {
            return false;
        }
        UnbindResult that = (UnbindResult) other;
        if (this.ok != that.ok) {
            return false;
        }
        if (this.status != that.status) {
            return false;
        }
        return Intrinsics.areEqual(this.message, that.message);
    }

    @Override
    public final int hashCode() {
        // Example: ok true, status 2 and message "a" give (1*31+2)*31+97 = 1023+97 = 1120.
        int result = this.ok ? 1 : 0;
        result = result * 31 + Integer.hashCode(this.status);
        result = result * 31 + this.message.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "UnbindResult(ok=" + this.ok + ", status=" + this.status + ", message=" + this.message + ")";
    }
}
