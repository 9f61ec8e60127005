/*
 * Adapts a dispatcher to a Kotlin no-argument function: invoking it calls c() or b() on the
 * captured dispatcher according to kind, then returns Unit.
 */
package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BackDispatchFunction implements Function0 {
    public final int kind;
    public final a0_2 dispatcher;

    public BackDispatchFunction(a0_2 dispatcher, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke() {
        // Only kind 1 calls b(); kind 0 and every other value call c().
        switch (this.kind) {
            case 0:
                this.dispatcher.c();
                break;
            case 1:
                this.dispatcher.b();
                break;
            default:
                this.dispatcher.c();
                break;
        }
        return Unit.INSTANCE;
    }
}
