// Stands in for libsignal's FilterExceptions: the callback interfaces that the library-glue files implement.
// One class may implement several of them, so each names its method differently.
package org.signal.libsignal.internal;

public final class FilterExceptions {
    public interface ThrowingNativeOperation<R> {
        R execute();
    }

    public interface ThrowingNativeVoidOperation {
        void run();
    }

    public interface ThrowingNativeLongOperation {
        long computeLong();
    }

    public interface ThrowingLongFunction<R> {
        R apply(long handle);
    }

    public interface ThrowingLongConsumer {
        void accept(long handle);
    }
}
