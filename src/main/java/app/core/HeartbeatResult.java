/*
 * Immutable pair of an int status and a non-null message, compared, hashed and printed field by
 * field.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class HeartbeatResult {
    public final int status;

    public final String message;

    public HeartbeatResult(int status, String message) {
        // checkNotNullParameter throws on a null message, which lets equals and hashCode use
        // message without their own null checks.
        Intrinsics.checkNotNullParameter(message, "message");
        this.status = status;
        this.message = message;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HeartbeatResult)) {
            return false;
        }
        HeartbeatResult that = (HeartbeatResult) other;
        if (this.status != that.status) {
            return false;
        }
        return Intrinsics.areEqual(this.message, that.message);
    }

    @Override
    public final int hashCode() {
        // For status 1 and message "a" the hash is 1*31 + 97 = 128.
        int result = Integer.hashCode(this.status);
        result = result * 31 + this.message.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "HeartbeatResult(status=" + this.status + ", message=" + this.message + ")";
    }
}
