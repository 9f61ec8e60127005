package androidx.activity;

public final class d_2 implements Runnable {
    public final int c;
    public final androidx.fragment.app.w_2 i;

    public d_2(androidx.fragment.app.w_2 activity, int kind) {
        this.c = kind;
        this.i = activity;
    }

    @Override
    public final void run() {
        // Kind 0 refreshes the options menu; every other kind takes the default branch.
        switch (this.c) {
            case 0:
                this.i.invalidateOptionsMenu();
                break;
            default:
                p_2.c(this.i);
                break;
        }
    }
}
