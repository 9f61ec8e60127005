package app.jalrera.android;

import java.util.ArrayList;

/** An album row's cells in member order, for finding the cell under a long press (MessageLongClickListener). */
public final class HitTestIndex {
    /** PhotoThumbnail views, one per album member. */
    public final ArrayList thumbnails = new ArrayList();
}
