/*
 * Immutable record of a completed continuation: its result, a cancel handler, a cancellation
 * callback, an idempotent-resume token and a cancel cause. The mask constructor and copy let
 * callers pick fields by bit flags, Kotlin data-class style. Equality, hashing and the text form
 * all cover the five fields in declaration order.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancelHandler;

public final class CompletedResult {
    public final Object result;
    public final CancelHandler cancelHandler;
    public final Function1 onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;

    /**
     * Bit 2 drops the handler, bit 4 drops the callback and bit 16 drops the cause; the result is
     * always kept and idempotentResume is always null. For example, mask 22 (2|4|16) keeps only
     * the result.
     */
    public CompletedResult(Object result, CancelHandler cancelHandler, Function1 onCancellation, CancellationException cancelCause, int mask) {
        this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation,  null, (mask & 16) != 0 ? null : cancelCause);
    }

    /**
     * Bits here choose what to keep from the source: bit 2 keeps the source handler instead of the
     * argument, and bit 16 keeps the source cause. Result, callback and resume token are always
     * carried over. Without bit 16 the given cause replaces the old one even when it is null.
     */
    public static CompletedResult copy(CompletedResult completed, CancelHandler handler, CancellationException cause, int mask) {
        Object result = completed.result;
        if ((mask & 2) != 0) {
            handler = completed.cancelHandler;
        }

        Function1 onCancellation = completed.onCancellation;
        Object idempotentResume = completed.idempotentResume;
        Throwable cancelCause = cause;
        if ((mask & 16) != 0) {
            cancelCause = completed.cancelCause;
        }

        return new CompletedResult(result, handler, onCancellation, idempotentResume, cancelCause);
    }

    @Override
    public final boolean equals(Object that) {
        // Fields are compared with null-tolerant equality, result first, and the comparison stops
        // at the first mismatch.
        if (this == that) {
            return true;
        } else if (!(that instanceof CompletedResult)) {
            return false;
        } else {
            CompletedResult other = (CompletedResult) that;
            if (!Intrinsics.areEqual(this.result, other.result)) {
                return false;
            } else if (!Intrinsics.areEqual(this.cancelHandler, other.cancelHandler)) {
                return false;
            } else if (!Intrinsics.areEqual(this.onCancellation, other.onCancellation)) {
                return false;
            } else if (!Intrinsics.areEqual(this.idempotentResume, other.idempotentResume)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.cancelCause, other.cancelCause);
            }
        }
    }

    /**
     * Uses the usual 31-multiplier chain, with each null field counted as 0, so it agrees with
     * equals. With only the result set to hash h, the value is h*31^4, with int overflow wrapping,
     * and all-null fields give 0. The locals hash and total swap roles at each step.
     */
    @Override
    public final int hashCode() {
        Object value = this.result;
        int causeHash = 0;
        int hash;
        if (value != null) {
            hash = value.hashCode();
        } else {
            hash = 0;
        }

        int total = hash * 31;
        CancelHandler handler = this.cancelHandler;
        if (handler != null) {
            hash = handler.hashCode();
        } else {
            hash = 0;
        }

        hash = (total + hash) * 31;
        Function1 action = this.onCancellation;
        if (action != null) {
            total = action.hashCode();
        } else {
            total = 0;
        }

        total = (hash + total) * 31;
        value = this.idempotentResume;
        if (value != null) {
            hash = value.hashCode();
        } else {
            hash = 0;
        }

        hash = (total + hash) * 31;
        value = this.cancelCause;
        if (value != null) {
            causeHash = value.hashCode();
        }

        return hash + causeHash;
    }

    @Override
    public final String toString() {
        Object result = this.result;
        CancelHandler handler = this.cancelHandler;
        Function1 action = this.onCancellation;
        Object resume = this.idempotentResume;
        Throwable cause = this.cancelCause;
        StringBuilder builder = new StringBuilder();
        // The label printed is CompletedContinuation, whatever the class is called.
        builder.append("CompletedContinuation(result=");
        builder.append(result);
        builder.append(", cancelHandler=");
        builder.append(handler);
        builder.append(", onCancellation=");
        builder.append(action);
        builder.append(", idempotentResume=");
        builder.append(resume);
        builder.append(", cancelCause=");
        builder.append(cause);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Stores every argument as given, with no null checks or copying.
     */
    public CompletedResult(Object result, CancelHandler cancelHandler, Function1 onCancellation, Object idempotentResume, Throwable cancelCause) {
        this.result = result;
        this.cancelHandler = cancelHandler;
        this.onCancellation = onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }
}
