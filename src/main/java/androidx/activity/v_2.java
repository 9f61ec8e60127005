package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class v_2 implements Function0 {
    public final int c;
    public final a0_2 i;

    public v_2(a0_2 target, int kind) {
        this.c = kind;
        this.i = target;
    }

    @Override
    public final Object invoke() {
        // Kind 0 and any unlisted kind both call c(); only kind 1 calls b(). The result is always
        // Unit.
        switch (this.c) {
            case 0:
                this.i.c();
                break;
            case 1:
                this.i.b();
                break;
            default:
                this.i.c();
                break;
        }
        return Unit.INSTANCE;
    }
}
