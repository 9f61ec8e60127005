package app.jalrera.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jalrera.crypto.ChatEnvelope;

import java.util.ArrayList;
import java.util.Iterator;

// Component that knows how to fill and reuse one album row.
public final class AlbumRowViewHolder
{
    /** The reusable album row wrapper. */
    public final LinearLayout rootView;
    /** Text view cleared by reset(). */
    public final TextView titleView;
    /** A textual label slot used while filling this screen. */
    public final TextView subtitleView;
    public final ImageView thumbnailView;
    public final TextView badgeView;
    public final LinearLayout contentView;
    public final ArrayList slots = new ArrayList();
    public final ArrayList extraSlots = new ArrayList();
    public ChatEngine.Entry entry;
    public LinearLayout expandedPanel;
    public Albums.Row row;
    public ChatEnvelope.Reference reference;
    public String titleText;
    public String detailText;
    public String timeText;

    /** Binds the row's views from the given holder. */
    public AlbumRowViewHolder(Albums.Row row, LinearLayout rootView, WorkerWrapperProvider views)
    {
        this.row = row;
        this.rootView = rootView;
        // Each view is cast from one holder field. A field holding another view type fails here
        // with ClassCastException.
        this.contentView = (LinearLayout)views.contextSource;
        this.titleView = (TextView)views.backendSource;
        this.subtitleView = (TextView)views.eventStoreSource;
        this.thumbnailView = (ImageView)views.executorSource;
        this.badgeView = (TextView)views.schedulerSource;
    }

    /** Clears the title text and the loaded thumbnails before new content is shown. */
    public final void reset()
    {
        // Only the title and the slots are cleared. Subtitle, badge, thumbnail, the text fields
        // and extraSlots keep their old values.
        this.titleView.setText("");
        Iterator slots = this.slots.iterator();
        while (slots.hasNext())
        {
            PhotoThumbnail slot = (PhotoThumbnail)slots.next();
            // Each slot goes back to its placeholder and loaded is set false, so the photo is
            // loaded again.
            slot.photo.setImageDrawable(null);
            slot.photo.setVisibility(View.GONE);
            slot.placeholder.setVisibility(View.VISIBLE);
            slot.loaded = false;
        }
    }
}
