package androidx.emoji2.text;

/** Stands in for an R8-merged lambda class; WorkerWrapperProvider makes one with a kind and drops it. */
public final class p_2 {
    public final int kind;

    public p_2(int kind) {
        this.kind = kind;
    }
}
