package app.jalrera.android;

import android.view.View;
import android.widget.PopupMenu;

/** The long-press menu of a chat-list row; the row is dimmed while it is open. */
public final class RowPopup extends PopupMenu {
    public RowPopup(MainActivity activity, View row) {
        super(activity, row);
    }
}
