/*
 * Takes a photo index from the viewer and loads that page's image through an ImageLoadTask bound
 * to the activity's current session and generation.
 */
package app.jalrera.android;

import java.util.List;
import java.util.function.IntConsumer;

public final class PhotoPageLoader implements IntConsumer {
    public final MainActivity activity;
    public final PhotoViewerDialog viewer;
    public final List photoEntries;

    public PhotoPageLoader(MainActivity activity, PhotoViewerDialog viewer, List photoEntries) {
        this.activity = activity;
        this.viewer = viewer;
        this.photoEntries = photoEntries;
    }

    @Override public final void accept(int index) {
        ChatSession session = activity.session; int generation = activity.generation;
        // The entry is fetched before the session check, so an out-of-range index throws even when
        // there is no session.
        ChatEngine.Entry entry = (ChatEngine.Entry) photoEntries.get(index);
        // With no session, or with the photos feature off, viewer.pending is cleared and no task
        // is submitted.
        if (session == null) { viewer.pending = false; return; }
        if (!activity.featureEnabled(FeatureFlag.PHOTOS)) { viewer.pending = false; return; }
        activity.submit(new ImageLoadTask(activity, session, generation, entry, viewer, index));
    }
}
