/*
 * Represents an outcome as a plain Object in which only a Failure instance counts as a failure.
 * exceptionOrNull returns the stored Throwable, or null for any other value, including null.
 */
package util.result;

import java.io.Serializable;

import checks.Checks;

public final class Result<T> implements Serializable {
    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof Failure) {
            return ((Failure) obj).exception;
        }
        return null;
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            // A Failure always holds a non-null exception, which hashCode depends on.
            Checks.checkParameterNotNull(exception, "exception");
            this.exception = exception;
        }

        @Override
        public final boolean equals(Object obj) {
            // Two failures are equal when their exceptions compare equal under Checks.areEqual.
            return (obj instanceof Failure) && Checks.areEqual(this.exception, ((Failure) obj).exception);
        }

        @Override
        public final int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public final String toString() {
            StringBuilder builder = android.support.v4.media.a_2.c("Failure(");
            builder.append(this.exception);
            builder.append(')');
            return builder.toString();
        }
    }
}
