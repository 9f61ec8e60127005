package app.jalrera.android;

import java.util.List;
import java.util.function.IntConsumer;

public final class PhotoSendAcceptor implements IntConsumer {
    public final MainActivity activity;
    public final PhotoViewerDialog viewer;
    public final List photoEntries;

    public PhotoSendAcceptor(MainActivity activity, PhotoViewerDialog viewer, List photoEntries) {
        this.activity = activity;
        this.viewer = viewer;
        this.photoEntries = photoEntries;
    }

    /**
     * The entry is fetched before the checks, so a bad index throws. pending is cleared only when
     * nothing is submitted.
     */
    @Override public final void accept(int i) {
        ChatSession s = activity.session; int gen = activity.generation;
        ChatEngine.Entry e = (ChatEngine.Entry) photoEntries.get(i);
        if (s == null) { viewer.pending = false; return; }
        if (!activity.featureEnabled(FeatureFlag.PHOTOS)) { viewer.pending = false; return; }
        activity.submit(new ImageLoadTask(activity, s, gen, e, viewer, i));
    }
}
