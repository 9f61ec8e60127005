// Stands in for the R8-made $r8$lambda$ statics of CredentialProviderPlayServicesImpl, which the
// published class does not have (glue only).
package androidx.credentials.playservices;

import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Ref;

public final class PlayServicesLambdas {
    public static void $r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I(o0.c_2 callback, Exception error) {
        callback.a(error);
    }

    public static void $r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o(o0.c_2 callback, Ref.ObjectRef<?> error) {
        callback.a(error.element);
    }

    public static void $r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(t0.c_2 body, Object result) {
        body.a(result);
    }

    public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(t0.e_2 body, Object result) {
        body.a(result);
    }

    public static void $r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8(t0.f_2 body, Object result) {
        body.a(result);
    }

    // Clear-state failure: reported on the executor unless the request was cancelled.
    public static void $r8$lambda$KPnyPsbzUo0kEQwputkdgA68I1Y(CredentialProviderPlayServicesImpl provider,
            CancellationSignal signal, Executor executor, o0.c_2 callback, Exception error) {
        if (!t0.g.a(signal)) {
            executor.execute(() -> callback.a(error));
        }
    }

    public static void $r8$lambda$Z8tlc7Lp2cNhbHTy0dCxp0FF7rQ(CancellationSignal signal, Executor executor,
            credentials.Completer completer, Exception error) {
        if (!t0.g.a(signal)) {
            executor.execute(() -> completer.a(error));
        }
    }
}
