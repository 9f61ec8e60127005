/*
 * Acts only in onTextChanged; the before and after hooks are empty. Kind 0 reads target as the
 * local peer. Under the presence poller's lock it moves pollUntil five seconds ahead while the
 * text is not blank, or sets it to 0 when the text is blank. Other kinds store the filter text,
 * show the clear button only for non-empty text, open the filter panel on the first input and
 * reapply the filter.
 */
package app.jalrera.android;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import java.util.Objects;
import java.util.UUID;

/**
 * Kind 0 keeps the presence poll window alive while the composer has input;
 * other kinds track the filter text and its clear button.
 */
public final class TypingWatcher implements TextWatcher {
    public final int kind;
    public final MainActivity activity;
    public final Object target;

    public TypingWatcher(MainActivity activity, Object target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0: {
                // Whitespace-only text counts as empty here.
                boolean empty = s.toString().trim().isEmpty();
                if (activity.sending || activity.session == null || !activity.active
                        || activity.messageInput == null || !(activity.messageInput.hasFocus() || empty)) return;
                PresencePoller poller = activity.session.presence;
                UUID local = ((ChatEngine.Peer) target).userId();
                synchronized (poller) {
                    // Only an active poller for the same local user is touched. Example: typing at
                    // elapsed time 100000 ms sets pollUntil to 105000, and clearing the field sets
                    // it to 0.
                    if (poller.active && Objects.equals(poller.localUser, local)) {
                        poller.pollUntil = empty ? 0 : SystemClock.elapsedRealtime() + 5_000;
                    }
                }
                return;
            }
            default: {
                activity.filterText = s.toString();
                ((ImageButton) target).setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                // filterStarted is never reset here, so the panel opens once and deleting the text
                // does not hide it.
                if (s.length() > 0 && !activity.filterStarted) {
                    activity.filterStarted = true;
                    activity.filterPanel.setVisibility(View.VISIBLE);
                }
                activity.applyFilter();
                return;
            }
        }
    }

    @Override public final void afterTextChanged(Editable s) { }
}
