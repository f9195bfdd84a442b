/*
 * Computes a value on the first getValue call and caches it, using double-checked locking on the
 * instance itself.
 */
package util.result;

import androidx.activity.k_2;
import androidx.lifecycle.z_2$a;

import java.io.Serializable;

import checks.Checks;
import functions.Producer;

public final class SynchronizedLazy<T> implements Serializable {
    public Producer<? extends T> initializer;
    // Holds k_2.a1 until the initializer has run.
    public volatile Object value;
    /**
     * Locks on the instance itself, so outside code that synchronizes on this object contends with
     * initialization.
     */
    public final Object lock;

    public SynchronizedLazy(z_2$a initializer) {
        this.initializer = (Producer<? extends T>) initializer;
        this.value = k_2.a1;
        this.lock = this;
    }

    public final T getValue() {
        Object result;
        // The fast path reads the volatile field without locking. Only callers that see the
        // sentinel take the lock, and the second check inside means a caller that waited reuses
        // the value stored by the one before it.
        Object current = this.value;
        k_2 uninitialized = k_2.a1;
        if (current != uninitialized) {
            return (T) current;
        }
        synchronized (this.lock) {
            result = this.value;
            if (result == uninitialized) {
                Producer<? extends T> producer = this.initializer;
                Checks.checkNotNull(producer);
                // If invoke throws, value keeps the sentinel and the initializer is kept, so a
                // later call tries again.
                result = producer.invoke();
                this.value = result;
                // Dropping the producer reference after success lets it, and anything it captures,
                // be garbage collected.
                this.initializer = null;
            }
        }
        return (T) result;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Checks the sentinel first, so toString never triggers initialization.
        return this.value != k_2.a1 ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
