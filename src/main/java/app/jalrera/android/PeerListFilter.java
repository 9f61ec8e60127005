package app.jalrera.android;

/** EntryFilter's target for kind 1: keeps peers that have a row in the activity's chat list. */
public final class PeerListFilter {
    public final MainActivity activity;

    public PeerListFilter(MainActivity activity) {
        this.activity = activity;
    }
}
