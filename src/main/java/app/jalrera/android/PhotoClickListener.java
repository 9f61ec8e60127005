/*
 * Click handler for one photo: with PHOTOS enabled and the stored index inside the list, it opens
 * that entry along with the list and index.
 */
package app.jalrera.android;

import android.view.View;

import java.util.List;

// Listener used by the buttons in this screen.
public final class PhotoClickListener implements View.OnClickListener
{
    public final MainActivity activity;
    public final List entries;
    public final int index;
    public PhotoClickListener(MainActivity activity, List entries, int index)
    {
        this.activity = activity;
        this.entries = entries;
        this.index = index;
    }

    @Override
    public final void onClick(View view)
    {
        MainActivity activity = this.activity;
        if (activity.featureEnabled(FeatureFlag.PHOTOS))
        {
            int index = this.index;
            // With a list that has shrunk to 3 items, index 3 is ignored rather than throwing.
            if (index >= 0 && index < this.entries.size()) activity.openPhoto((ChatEngine.Entry)this.entries.get(index), this.entries, index);
        }
    }
}
